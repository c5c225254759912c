// Stand-in for sentry-android-fragment's FragmentLifecycleIntegration (the module is not served
// here): the constructor the SDK calls; registering it records no fragment breadcrumbs.
package io.sentry.android.fragment;

import android.app.Application;
import io.sentry.IHub;
import io.sentry.Integration;
import io.sentry.SentryOptions;

public final class FragmentLifecycleIntegration implements Integration
{
    public FragmentLifecycleIntegration(Application application, boolean enableFragmentLifecycleBreadcrumbs,
            boolean enableAutoFragmentLifecycleTracing)
    {
    }

    @Override
    public void register(IHub hub, SentryOptions options)
    {
    }
}
