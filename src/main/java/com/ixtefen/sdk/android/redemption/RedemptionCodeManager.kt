/*
 * Redeems a code for a server and role and reports one Result to the callback. Each step runs only
 * if the previous one succeeded, and the first Failure is passed through unchanged. The checks run
 * in order: region is not empty, redeem code is not empty, an active login token exists, then the
 * network call.
 */
package com.ixtefen.sdk.android.redemption

import android.app.Activity
import app.callback.ResultCallback
import app.callback.Result2 as Result
import app.net.helpers.toResult as requireNotEmpty
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import auth.session.LoginSession.currentToken as obtainActiveToken
import com.ixtefen.sdk.android.redemption.model.RedemptionInfo
import com.ixtefen.sdk.android.redemption.network.RedemptionApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object RedemptionCodeManager {

    @JvmStatic
    fun redeem(
        activity: Activity,
        serverId: Long,
        roleId: Long,
        region: String,
        redeemCode: String,
        callback: ResultCallback
    ) {
        // Main.immediate starts the block at once when already on the main thread, and the
        // coroutine resumes on the main thread, so onResult is called there.
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            val validated = when (val regionResult = region.requireNotEmpty("region cannot be empty")) {
                is Result.Success -> redeemCode.requireNotEmpty("redeem code cannot be empty")
                is Result.Failure -> regionResult
            }
            val token = when (validated) {
                is Result.Success -> obtainActiveToken()
                is Result.Failure -> validated
            }
            // Ids are sent as decimal strings and the region in upper case, so "eu" becomes "EU";
            // the redeem code is sent as given.
            val result = when (token) {
                is Result.Success -> RedemptionApi.redeemCode(
                    token.data.accessToken,
                    serverId.toString(),
                    roleId.toString(),
                    region.uppercase(),
                    redeemCode
                )
                is Result.Failure -> token
            }
            callback.onResult(result)
        }
    }
}
