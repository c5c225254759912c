/*
 * Callback contract for a bind operation that reports success or an MSDKError.
 */
package com.ixtefen.sdk.android.bind.listener

import com.ixtefen.sdk.android.model.MSDKError

interface OnBindListener {
    fun onSuccess()

    fun onFailure(error: MSDKError)
}
