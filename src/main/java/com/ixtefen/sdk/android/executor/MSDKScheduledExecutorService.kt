/*
 * Adds delayed scheduling to any ExecutorService and passes every other call through to it.
 * schedule uses the wrapped pool's own timer when that pool is a java ScheduledExecutorService.
 * Otherwise ScheduledFuture submits a task that holds a lock, sleeps for the delay on a pool
 * thread, and then runs the runnable unless it was cancelled. Callers of get wait on a condition
 * of that lock until the task marks itself finished or a cancel made before start wakes them.
 */
package com.ixtefen.sdk.android.executor

import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class MSDKScheduledExecutorService(private val executorService: ExecutorService) : ScheduledExecutorService, ExecutorService by executorService {

    private inner class ScheduledFuture(runnable: Runnable, delayMillis: Long) : Future<Unit> {

        private val locker = ReentrantLock()
        private val condition = locker.newCondition()
        @Volatile private var cancelled = false
        @Volatile private var started = false
        private var finished = false
        /**
         * Holds locker for the whole sleep and run, so get only gets the lock before the task
         * starts or while it waits on the condition.
         */
        private val future = executorService.submit {
            started = true
            locker.withLock {
                try {
                    TimeUnit.MILLISECONDS.sleep(delayMillis)
                    if (!cancelled) {
                        runnable.run()
                    }
                } catch (e: Exception) {
                    // Failures of the task are swallowed; waiters are still released below.
                } finally {
                    // Set in finally so waiters are released even when the runnable throws or the
                    // sleep is interrupted.
                    finished = true
                    condition.signalAll()
                }
            }
        }

        override fun get() {
            locker.withLock {
                if (isCancelled) throw CancellationException()
                if (!finished) {
                    condition.await()
                }
            }
        }

        override fun get(timeout: Long, unit: TimeUnit) {
            locker.withLock {
                if (isCancelled) throw CancellationException()
                if (!finished) {
                    condition.await(timeout, unit)
                }
            }
        }

        override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
            cancelled = true
            return future.cancel(mayInterruptIfRunning).also {
                // A cancel that succeeds before the task starts means the finally block never
                // runs, so waiters are woken here instead.
                if (it && !started) locker.withLock { condition.signalAll() }
            }
        }

        override fun isCancelled(): Boolean = future.isCancelled

        override fun isDone() = future.isDone
    }

    override fun schedule(runnable: Runnable, delayMillis: Long): Future<*> {
        return if (executorService is java.util.concurrent.ScheduledExecutorService) {
            executorService.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS)
        } else {
            // Delay the task on the wrapped executor itself
            ScheduledFuture(runnable, delayMillis)
        }
    }
}
