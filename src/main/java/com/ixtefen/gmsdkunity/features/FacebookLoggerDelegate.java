/*
 * Exposes Facebook event-logging switches and logging as static methods, so the game side can call
 * them without an instance or its own context.
 */
package com.ixtefen.gmsdkunity.features;

import com.ixtefen.sdk.android.login.facebook.FacebookLogger;

import android.os.Bundle;

import com.ixtefen.gmsdkunity.SdkUnity;

/**
 * Static pass-through to FacebookLogger. logEvent always uses the current game activity as context.
 */
public class FacebookLoggerDelegate {

    public static void enableAutoLog(boolean enable) {
        FacebookLogger.enableAutoLog(enable);
    }

    public static void enableCollectAdvertiserID(boolean enable) {
        FacebookLogger.enableCollectAdvertiserID(enable);
    }

    /**
     * Value and parameters pass through unchanged, with no validation here.
     */
    public static void logEvent(String eventName, double value, Bundle parameters) {
        FacebookLogger.logEvent(SdkUnity.getGameActivity(), eventName, value, parameters);
    }
}
