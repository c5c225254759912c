/*
 * Runs a suspend callback on the main thread after a delay and tracks one delayed job per
 * instance. Each schedule call first cancels any pending delayed job, so only the latest delayed
 * request can fire.
 */
package app.timeout

import com.ixtefen.sdk.android.executor.MSDKDispatchers as IoDispatchers
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal open class TimeoutScheduler {
    @Volatile private var job: Job? = null

    fun cancel() {
        job?.cancel()
        job = null
    }

    fun scheduleTimeout(
        timeoutMillis: Long,
        onTimeoutSuspend: suspend () -> Unit,
    ): TimeoutScheduler {
        cancel()
        // A zero or negative delay runs the callback at once on the immediate main dispatcher;
        // this launch is not stored in job, so cancel cannot stop it.
        if (timeoutMillis <= 0L) {
            GlobalScope.launch(Dispatchers.Main.immediate) {
                onTimeoutSuspend()
            }
            return this
        }
        job =
            GlobalScope.launch(IoDispatchers.IO) {
                try {
                    // Calling cancel during this wait ends the delay, so the callback never runs.
                    delay(timeoutMillis)
                    withContext(Dispatchers.Main) { onTimeoutSuspend() }
                } catch (e: CancellationException) {
                    // ignore, timeout cancelled
                }
            }
        return this
    }
}
