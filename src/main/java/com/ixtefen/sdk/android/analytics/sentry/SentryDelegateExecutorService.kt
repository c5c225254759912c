/*
 * Adapts Sentry's executor interface onto the SDK's shared scheduled pool. submit and schedule
 * forward straight to MSDKThreadPools.scheduled. close does nothing and isClosed always reports
 * false, so Sentry cannot shut down or retire the shared pool.
 */
package com.ixtefen.sdk.android.analytics.sentry

import com.ixtefen.sdk.android.executor.MSDKThreadPools
import com.ixtefen.sdk.android.executor.ScheduledExecutorService
import io.sentry.ISentryExecutorService
import java.util.concurrent.Callable
import java.util.concurrent.Future

internal class SentryDelegateExecutorService : ISentryExecutorService {
    /**
     * The getter reads MSDKThreadPools.scheduled on every access rather than caching it.
     */
    private val executorService: ScheduledExecutorService
        get() = MSDKThreadPools.scheduled

    override fun submit(runnable: Runnable): Future<*> {
        return executorService.submit(runnable)
    }

    override fun <T> submit(callable: Callable<T>): Future<T> {
        return executorService.submit(callable)
    }

    override fun schedule(runnable: Runnable, delayMillis: Long): Future<*> {
        return executorService.schedule(runnable, delayMillis)
    }

    override fun close(timeoutMillis: Long) {
        // NoOp
    }

    /** Never closed, as close does nothing. */
    override fun isClosed(): Boolean = false
}
