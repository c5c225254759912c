package com.ixtefen.sdk.android.executor

import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Adds delayed scheduling to any ExecutorService; every other call goes to the wrapped service.
 */
class MSDKScheduledExecutorService(private val executorService: ExecutorService) : ScheduledExecutorService, ExecutorService by executorService {

    private inner class ScheduledFuture(runnable: Runnable, delayMillis: Long) : Future<Unit> {

        private val locker = ReentrantLock()
        private val condition = locker.newCondition()
        /**
         * The lock is held for the whole delay, so get() waits for the lock until the task ends or
         * the waiter is signalled.
         */
        private val future = executorService.submit {
            locker.withLock {
                try {
                    // An interrupt from cancel(true) throws here and is caught, so the runnable
                    // does not run.
                    TimeUnit.MILLISECONDS.sleep(delayMillis)
                    if (!isCancelled) {
                        runnable.run()
                    }
                } catch (e: Exception) {
                    // Failures of the task are swallowed; waiters are still released below.
                } finally {
                    // In finally so get() waiters wake even when the task fails or is skipped.
                    condition.signalAll()
                }
            }
        }

        override fun get() {
            locker.withLock {
                if (isCancelled) throw CancellationException()
                if (!isDone) {
                    condition.await()
                }
            }
        }

        override fun get(timeout: Long, unit: TimeUnit) {
            locker.withLock {
                if (isCancelled) throw CancellationException()
                if (!isDone) {
                    // A timeout ends the wait without throwing.
                    condition.await(timeout, unit)
                }
            }
        }

        override fun cancel(mayInterruptIfRunning: Boolean) = future.cancel(mayInterruptIfRunning)

        override fun isCancelled(): Boolean = future.isCancelled

        override fun isDone() = future.isDone
    }

    override fun schedule(runnable: Runnable, delayMillis: Long): Future<*> {
        // A real scheduled executor delays the task itself; any other pool spends one of its
        // threads sleeping.
        return if (executorService is java.util.concurrent.ScheduledExecutorService) {
            executorService.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS)
        } else {
            // Delay the task on the wrapped executor itself
            ScheduledFuture(runnable, delayMillis)
        }
    }
}
