/*
 * Contract a share dialog uses to post text with parameters, report the outcome and load optional
 * user details; the remaining count is the limit minus text length, negative when the text is too
 * long.
 */
package com.ixtefen.sdk.android.share.ui.dialog

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.share.model.ShareDialogParams
import com.ixtefen.sdk.android.share.model.ShareUserInfo

interface ShareDialogCallback {
    suspend fun shareAsync(text: String, params: ShareDialogParams): Result<String>

    fun onFinish(result: Result<String>)

    suspend fun loadUserInfoAsync(): ShareUserInfo?

    fun getRemainingCharCount(text: String, maxCharCount: Int) = maxCharCount - text.length
}
