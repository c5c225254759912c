/*
 * Predefined share errors; SHARE_FAILED carries code 2000.
 */
package com.ixtefen.sdk.android.share.model

import com.ixtefen.sdk.android.model.MSDKError

object ShareError {
    @JvmField
    val SHARE_FAILED = MSDKError(2000, "Share failed")
}
