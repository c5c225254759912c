/*
 * Timeout guard for an async task. When run, it cancels the future with interruption unless the
 * future already finished or was cancelled, logs the timeout, then runs the optional callback.
 */
package billing;

import com.google.android.gms.internal.play_billing.BillingLogger;

import java.util.concurrent.Future;

public final class CancelTimeoutRunnable implements Runnable {
    public final Future future;
    public final Runnable onTimeout;

    public CancelTimeoutRunnable(Future future, Runnable onTimeout) {
        this.future = future;
        this.onTimeout = onTimeout;
    }

    @Override
    public final void run() {
        Future future = this.future;
        if (!future.isDone() && !future.isCancelled()) {
            Runnable onTimeout = this.onTimeout;
            future.cancel(true);
            BillingLogger.log("BillingClient", "Async task is taking too long, cancel it!");
            // onTimeout may be null, in which case only the cancel and the log happen.
            if (onTimeout != null) {
                onTimeout.run();
            }
        }
    }
}
