package com.ixtefen.sdk.android.model

/**
 * Used to indicate if the SDK is running on iOS or Android platform.
 */
object OSPlatformType {
    /**
     * These are plain int codes, compared by value rather than as enum entries.
     */
    const val IOS = 1
    const val ANDROID = 2
}
