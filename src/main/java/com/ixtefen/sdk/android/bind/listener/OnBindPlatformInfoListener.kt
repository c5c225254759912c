package com.ixtefen.sdk.android.bind.listener

import com.ixtefen.sdk.android.bind.model.BoundedAccount
import com.ixtefen.sdk.android.model.MSDKError

/**
 * Callbacks for a platform binding info request; availablePlatforms holds platform type codes as
 * plain Ints.
 */
interface OnBindPlatformInfoListener {

    /**
     * Callback function for success binding platform info.
     *
     * @param boundedAccounts accounts already bounded.
     * @param availablePlatforms available platforms that can be bound
     */
    fun onSuccess(boundedAccounts: List<BoundedAccount>, availablePlatforms: List<Int>)

    /**
     * Callback function for failure binding platform info.
     *
     * @param error the error that occurred.
     */
    fun onFailure(error: MSDKError)
}
