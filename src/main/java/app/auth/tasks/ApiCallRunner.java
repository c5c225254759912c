/*
 * Bridges one SignInApi call to a TaskCompletionSource fixed at construction: runWith executes the
 * call and forwards its outcome, while fail completes the same source with an error without
 * running the call.
 */
package app.auth.tasks;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.TaskCompletionSource;

final class ApiCallRunner {
  private final SignInApi api;
  private final TaskCompletionSource completionSource;

  public ApiCallRunner(SignInApi api, TaskCompletionSource completionSource) {
    this.api = api;
    this.completionSource = completionSource;
  }

  public final void runWith(GoogleApi googleApi) {
    // The direct executor runs the listener on whichever thread completes the task, and a failure
    // is logged before it reaches the source.
    this.api.execute(googleApi)
        .addOnCompleteListener(
            DirectExecutors.directExecutor(),
            task -> {
              TaskCompletionSource completionSource = this.completionSource;
              if (task.isSuccessful()) {
                completionSource.c(task.getResult());
              } else {
                Exception exception = task.getException();
                ErrorLogger.log(exception);
                completionSource.b(exception);
              }
            });
  }

  public final void fail(Exception error) {
    completionSource.b(error);
  }
}
