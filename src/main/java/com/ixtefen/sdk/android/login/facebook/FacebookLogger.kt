package com.ixtefen.sdk.android.login.facebook

import android.content.Context
import android.os.Bundle
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger

object FacebookLogger {

    /**
     * @param enable Set this to true to enable auto event logging.
     */
    @JvmStatic
    fun enableAutoLog(enable: Boolean) {
        FacebookSdk.setAutoLogAppEventsEnabled(enable)
    }

    /**
     * @param enable Set to true to enable collection of the advertiser ID,
     * otherwise set to false to disable it.
     */
    @JvmStatic
    fun enableCollectAdvertiserID(enable: Boolean) {
        FacebookSdk.setAdvertiserIDCollectionEnabled(enable)
    }

    @JvmOverloads
    @JvmStatic
    fun logEvent(
        context: Context,
        eventName: String,
        valueToSum: Double? = null,
        parameters: Bundle? = null,
    ) {
        // A new AppEventsLogger is created on every call.
        val logger = AppEventsLogger.newLogger(context)
        // Only null selects the overload without a sum, so 0.0 is still logged as a value.
        if (valueToSum == null) {
            logger.logEvent(eventName, parameters)
        } else {
            logger.logEvent(eventName, valueToSum, parameters)
        }
    }
}
