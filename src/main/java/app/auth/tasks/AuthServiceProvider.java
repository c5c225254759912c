/*
 * Lazily builds one process-wide SessionClient, an AuthServiceImpl wired with an AuthConfig for
 * the app's package, and caches it in an atomic reference so later calls return it at once.
 */
package app.auth.tasks;

import android.app.Application;

import api.ApiClientProvider;
import checks.NullChecks;
import games.resolution.ResolutionLauncher;

import java.util.concurrent.atomic.AtomicReference;

public abstract class AuthServiceProvider {
  private static final AtomicReference<SessionClient> instance = new AtomicReference<>();

  public static SessionClient getAuthService(final Application application) {
    SessionClient result = instance.get();
    if (result != null) {
      return result;
    }
    AuthConfigBuilder configBuilder = AuthConfig.builder();
    configBuilder.setMode(9);
    configBuilder.setPackageName(application.getPackageName());
    AuthConfig authConfig = configBuilder.build();
    ApiClientProvider apiProvider = ApiClientProvider.getInstance(application);
    AuthServiceImpl instance =
        new AuthServiceImpl(
            application,
            apiProvider,
            ResolutionLauncher.create(),
            new AuthApiProvider(
                application, apiProvider, new AuthModuleArgs(application, authConfig)));

    // If another thread stored its instance first, the compare-and-set fails and the loop exits
    // because the reference is no longer null; that thread's instance is returned and this one is
    // dropped.
    while (!AuthServiceProvider.instance.compareAndSet(null, instance)
        && AuthServiceProvider.instance.get() == null) {}

    return (SessionClient) NullChecks.checkNotNull(AuthServiceProvider.instance.get());
  }
}
