/*
 * Holds one shared MSDKError with code -1000 and a message about starting an activity.
 */
package com.ixtefen.sdk.android.model

internal object PlatformError {
    @JvmField
    val CANNOT_START_ACTIVITY = MSDKError(
        -1000, "Cannot start the activity"
    )
}
