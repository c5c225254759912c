/*
 * Task-returning session operations: connect, check the session, disconnect, and sign in with a
 * SignInApi.
 */
package app.auth.tasks;

import com.google.android.gms.tasks.Task;

public interface SessionClient {
  Task connect();

  Task checkSession();

  Task disconnect();

  Task signIn(SignInApi api);
}
