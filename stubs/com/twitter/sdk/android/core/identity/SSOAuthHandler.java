// Stand-in for the Twitter Kit (twitter-core 3.3), which is not served here: only the members the SDK calls.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.pm.PackageManager;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

class SSOAuthHandler extends AuthHandler {
    static final String TWITTER_PACKAGE_NAME = "com.twitter.android";

    SSOAuthHandler(TwitterAuthConfig authConfig, Callback<TwitterSession> callback, int requestCode) {
        super(authConfig, callback, requestCode);
    }

    public static boolean isAvailable(Context context) {
        return availableSSOPackage(context.getPackageManager()) != null;
    }

    /** The installed Twitter app's package (the kit also checks its signature), or null. */
    static String availableSSOPackage(PackageManager pm) {
        try {
            pm.getPackageInfo(TWITTER_PACKAGE_NAME, 0);
            return TWITTER_PACKAGE_NAME;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
