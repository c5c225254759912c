// Stand-in for the Twitter Kit (twitter-core 3.3), which is not served here: only the members the SDK calls.
package com.twitter.sdk.android.core.identity;

import java.util.concurrent.atomic.AtomicReference;

class AuthState {
    final AtomicReference<AuthHandler> authHandlerRef = new AtomicReference<>(null);

    public boolean isAuthorizeInProgress() { return authHandlerRef.get() != null; }

    public void endAuthorize() { authHandlerRef.set(null); }

    public AuthHandler getAuthHandler() { return authHandlerRef.get(); }
}
