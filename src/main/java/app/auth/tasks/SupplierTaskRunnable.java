/*
 * Runnable that obtains a Task from the supplier and mirrors its outcome onto the completion
 * source through a TaskCompletionListener.
 */
package app.auth.tasks;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class SupplierTaskRunnable implements Runnable {
  public final ResultSupplier supplier;
  public final TaskCompletionSource completionSource;

  public SupplierTaskRunnable(ResultSupplier supplier, TaskCompletionSource completionSource) {
    this.supplier = supplier;
    this.completionSource = completionSource;
  }

  @Override
  public final void run() {
    // The supplier must return a Task, because any other object fails the cast below.
    Object task = supplier.get();
    TaskCompletionListener listener = new TaskCompletionListener(this.completionSource);
    ((Task) task).addOnCompleteListener(listener);
  }
}
