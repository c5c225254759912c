package com.ixtefen.sdk.android.googleplay.utils

import com.ixtefen.sdk.android.Result

/**
 * A proxy interface to query availability of Google Play Services via reflection.
 */
interface GooglePlayServiceAvailability {

    /**
     * Checks the state of Google Play Services
     */
    fun getServiceState(ignoreReflectedError: Boolean = false): Result<String>
}
