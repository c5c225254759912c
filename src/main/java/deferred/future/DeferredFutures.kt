/*
 * Adapts a coroutine `Deferred` to a Guava `ListenableFuture` through `CallbackToFutureAdapter`. A
 * completion handler on the `Deferred` settles the future in one of three ways: it sets the value
 * on normal completion, cancels the future on `CancellationException`, and sets any other cause as
 * the exception.
 */
package deferred.future

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred

fun Deferred<*>.asListenableFuture(tag: Any? = "Deferred.asListenableFuture"): ListenableFuture<Any?> {
    return CallbackToFutureAdapter.getFuture { completer ->
        this@asListenableFuture.invokeOnCompletion { cause ->
            when (cause) {
                null -> {
                    // A null cause means the `Deferred` completed normally, so `getCompleted()`
                    // returns a value here instead of throwing.
                    val completion = this@asListenableFuture.getCompleted()
                    completer.set(completion)
                }

                is CancellationException -> {
                    completer.setCancelled()
                }

                else -> {
                    completer.setException(cause)
                }
            }
        }
        // The attach block's return value serves as the future's debug label in
        // `CallbackToFutureAdapter`.
        tag
    }
}
