/*
 * Callback run, without arguments, when a task is canceled.
 */
package cancel;

public interface CancelListener {
    void onCanceled();
}
