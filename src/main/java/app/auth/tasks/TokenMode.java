/*
 * Three token modes: automatic, automatic awaiting an explicit one, and explicit.
 */
package app.auth.tasks;

enum TokenMode {
  AUTOMATIC,
  AUTOMATIC_PENDING_EXPLICIT,
  EXPLICIT
}
