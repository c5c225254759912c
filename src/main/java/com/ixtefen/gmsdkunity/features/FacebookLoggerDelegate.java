package com.ixtefen.gmsdkunity.features;

import eventlog.EventLogger;

import android.os.Bundle;

import com.ixtefen.gmsdkunity.SdkUnity;

/**
 * Static pass-through to EventLogger. logEvent always uses the current game activity as context.
 */
public class FacebookLoggerDelegate {

    public static void enableAutoLog(boolean enable) {
        EventLogger.setAutoLogEnabled(enable);
    }

    public static void enableCollectAdvertiserID(boolean enable) {
        EventLogger.setAdvertiserIdCollectionEnabled(enable);
    }

    public static void logEvent(String eventName, double value, Bundle parameters) {
        EventLogger.logEvent(SdkUnity.getGameActivity(), eventName, value, parameters);
    }
}
