// Stand-in for the Twitter Kit (twitter-core 3.3), which is not served here: only the members the SDK calls.
package com.twitter.sdk.android.core.identity;

import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Unlike the kit's client, this stub has no public no-argument constructor and no
 * authorize(Activity, Callback), so it can only be built inside its package and cannot start
 * sign-in.
 */
public class TwitterAuthClient {
    final TwitterCore twitterCore;
    final TwitterAuthConfig authConfig;
    final SessionManager<TwitterSession> sessionManager;
    final AuthState authState;

    TwitterAuthClient(TwitterCore twitterCore, TwitterAuthConfig authConfig, SessionManager<TwitterSession> sessionManager, AuthState authState) {
        this.twitterCore = twitterCore;
        this.authConfig = authConfig;
        this.sessionManager = sessionManager;
        this.authState = authState;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!authState.isAuthorizeInProgress()) return;
        AuthHandler authHandler = authState.getAuthHandler();
        if (authHandler != null && authHandler.handleOnActivityResult(requestCode, resultCode, data)) {
            authState.endAuthorize();
        }
    }

    /** Keeps a new session as the active one before passing it on. */
    static class CallbackWrapper extends Callback<TwitterSession> {
        private final SessionManager<TwitterSession> sessionManager;
        private final Callback<TwitterSession> callback;

        CallbackWrapper(SessionManager<TwitterSession> sessionManager, Callback<TwitterSession> callback) {
            this.sessionManager = sessionManager;
            this.callback = callback;
        }

        @Override public void success(Result<TwitterSession> result) {
            sessionManager.setActiveSession(result.data);
            callback.success(result);
        }

        @Override public void failure(TwitterException exception) {
            callback.failure(exception);
        }
    }
}
