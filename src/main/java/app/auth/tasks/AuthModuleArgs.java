/*
 * Immutable pair of the Application and AuthConfig, handed together to AuthApiProvider.
 */
package app.auth.tasks;

import android.app.Application;

final class AuthModuleArgs {
  final Application application;
  final AuthConfig config;

  AuthModuleArgs(Application application, AuthConfig config) {
    this.application = application;
    this.config = config;
  }
}
