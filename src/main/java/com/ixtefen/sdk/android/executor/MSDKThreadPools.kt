/*
 * Lazily builds the shared pools that MSDK runs its work on. default is a ThreadPoolExecutor made
 * by newThreadPool. scheduled wraps a one-thread ScheduledThreadPoolExecutor in
 * MSDKScheduledExecutorService, so delays use that pool's timer. Threads in both pools are named
 * through threadFactory, which sends uncaught exceptions to ExceptionReporter when not in debug
 * mode.
 */
package com.ixtefen.sdk.android.executor

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.log.ExceptionReporter

import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

@Suppress("NOTHING_TO_INLINE")
/**
 * Container of multiple [ThreadPoolExecutor]s
 */
object MSDKThreadPools {

    /**
     * The default pool, with 3 core threads.
     */
    val default: ExecutorService by lazy { newThreadPool(3, "MSDK Default Thread") }

    /**
     * The pool used for scheduling delayed tasks.
     */
    val scheduled: ScheduledExecutorService by lazy {
        // A java ScheduledExecutorService, so the pool times each delay instead of sleeping in turn.
        MSDKScheduledExecutorService(ScheduledThreadPoolExecutor(1, threadFactory("MSDK Scheduled Thread")))
    }

    private inline fun threadFactory(threadName: String) =
        ThreadFactory { runnable ->
            Thread(runnable, threadName)
                .also { thread ->
                    thread.isDaemon = false
                    // Read as each thread is created, so in debug mode the thread keeps its
                    // default handler.
                    if (!MSDK.configs.enableDebug) {
                        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e ->
                            ExceptionReporter.e(e)
                        }
                    }
                }
        }

    internal fun newThreadPool(corePoolSize: Int, threadName: String): ExecutorService {
        // The maximum is twice the core count plus one, so 4 cores give 9. With an unbounded
        // LinkedBlockingQueue, threads beyond corePoolSize are added only when the queue refuses a
        // task.
        val threadNum = Runtime.getRuntime().availableProcessors() * 2 + 1
        return ThreadPoolExecutor(
            corePoolSize,
            threadNum,
            60L,
            TimeUnit.SECONDS,
            LinkedBlockingQueue(),
            threadFactory(threadName)
        )
    }
}
