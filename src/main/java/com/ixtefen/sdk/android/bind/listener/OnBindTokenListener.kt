/*
 * Callback contract for a bind that yields a LoginToken on success or an MSDKError.
 */
package com.ixtefen.sdk.android.bind.listener

import com.ixtefen.sdk.android.login.model.LoginToken
import com.ixtefen.sdk.android.model.MSDKError

interface OnBindTokenListener {
    fun onSuccess(token: LoginToken)

    fun onFailure(error: MSDKError)
}
