// Stand-in for the Twitter Kit (twitter-core 3.3), which is not served here: only the members the SDK calls.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Unlike the kit's AuthHandler, this stub declares no abstract authorize(Activity) for its
 * subclasses, so a handler here cannot start sign-in and only turns a result into the callback's
 * outcome.
 */
abstract class AuthHandler {
    private final TwitterAuthConfig authConfig;
    private final Callback<TwitterSession> callback;
    protected final int requestCode;

    AuthHandler(TwitterAuthConfig authConfig, Callback<TwitterSession> callback, int requestCode) {
        this.authConfig = authConfig;
        this.callback = callback;
        this.requestCode = requestCode;
    }

    TwitterAuthConfig getAuthConfig() { return authConfig; }

    /** Turns the sign-in screen's answer (tk, ts, screen_name, user_id, or auth_error) into the callback's outcome. */
    public boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.requestCode != requestCode) return false;
        if (resultCode == Activity.RESULT_OK && data != null) {
            TwitterAuthToken token = new TwitterAuthToken(data.getStringExtra("tk"), data.getStringExtra("ts"));
            callback.success(new Result<>(new TwitterSession(token, data.getLongExtra("user_id", 0), data.getStringExtra("screen_name")), null));
        } else if (data != null && data.hasExtra("auth_error")) {
            callback.failure((TwitterException) data.getSerializableExtra("auth_error"));
        } else {
            callback.failure(new TwitterAuthException("Authorize failed."));
        }
        return true;
    }
}
