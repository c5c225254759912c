/*
 * Forwards a finished task's result or exception to the completion source, logging the exception
 * first.
 */
package app.auth.tasks;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TaskCompletionListener implements OnCompleteListener {
  public final TaskCompletionSource completionSource;

  public TaskCompletionListener(TaskCompletionSource taskCompletionSource) {
    this.completionSource = taskCompletionSource;
  }

  @Override
  public final void onComplete(final Task task) {
    TaskCompletionSource completionSource = this.completionSource;
    if (task.isSuccessful()) {
      // Success goes to e with the result, and failure is logged and passed to d; a cancelled task
      // counts as failure, and its getException may be null.
      completionSource.e(task.getResult());
    } else {
      Exception exception = task.getException();
      ErrorLogger.log(exception);
      completionSource.d(exception);
    }
  }
}
