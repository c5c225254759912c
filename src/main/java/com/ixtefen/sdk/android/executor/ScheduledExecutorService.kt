package com.ixtefen.sdk.android.executor

import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

/**
 * An ExecutorService that can also run a task after a delay.
 */
interface ScheduledExecutorService : ExecutorService {
    fun schedule(runnable: Runnable, delayMillis: Long): Future<*>
}
