/*
 * Four stages of an authentication attempt, from uninitialized through success or failure.
 */
package app.auth.tasks;

enum AuthState {
  UNINITIALIZED,
  AUTHENTICATING,
  AUTHENTICATED,
  AUTHENTICATION_FAILED;
}
