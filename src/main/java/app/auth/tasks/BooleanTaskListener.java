/*
 * Turns a finished Boolean task into an AuthResult on the completion source.
 */
package app.auth.tasks;

import auth.AuthResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class BooleanTaskListener implements OnCompleteListener {
  public final TaskCompletionSource completionSource;

  public BooleanTaskListener(TaskCompletionSource taskCompletionSource) {
    this.completionSource = taskCompletionSource;
  }

  @Override
  public final void onComplete(final Task task) {
    TaskCompletionSource completionSource = this.completionSource;
    // FAILURE covers both a failed task and a successful one that returned false; the exception
    // itself is not forwarded.
    if (task.isSuccessful() && ((Boolean) task.getResult()).booleanValue()) {
      completionSource.e(AuthResult.SUCCESS);
    } else {
      completionSource.e(AuthResult.FAILURE);
    }
  }
}
