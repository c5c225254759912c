/*
 * Redeems a code with the server. redeemCode builds the request body from the caller's token,
 * server, role, region and code, adds the app id, posts it on the IO dispatcher and returns a
 * Result2. The raw response goes through ResponseUtils.parseBody. The mapResult step turns the
 * response's error string into an SDK error code. A success becomes a RedemptionInfo holding the
 * transaction id and receipt.
 */
package com.ixtefen.sdk.android.redemption.network

import com.google.gson.annotations.SerializedName

import app.auth.AuthErrorCodes
import app.callback.Result2
import app.callback.map
import app.callback.runCatchingSuspend as runCatching
import app.device.BuildInfo
import app.network.ApiEnvironment
import app.network.HttpClientFactory
import redeem.RedeemErrorCodes

import com.ixtefen.sdk.android.model.DataResponse
import com.ixtefen.sdk.android.redemption.network.response.RedeemResponse

import com.ixtefen.sdk.android.executor.MSDKDispatchers as IoDispatchers

import retrofit2.Response

import retrofit2.http.Body
import retrofit2.http.POST

import kotlinx.coroutines.withContext

import msdk.ErrorCodes
import msdk.mapResult

import com.ixtefen.sdk.android.redemption.model.RedemptionInfo as RedeemResult

import app.net.helpers.ResponseUtils

internal interface RedemptionApi {

    /**
     * The path starts with a slash, so Retrofit resolves it against the host of the client's base
     * URL and drops any path that URL has.
     */
    @POST("/redemption/api/v1/code:redeem")
    suspend fun redeem(
        @Body request: RedeemRequestBody
    ): Response<DataResponse<RedeemResponse>>

    /**
     * The Kotlin property names stay private; the JSON body uses the SerializedName keys.
     */
    data class RedeemRequestBody(
        @SerializedName("access_token")
        private val accessToken: String,
        @SerializedName("app_id")
        private val appId: String,
        @SerializedName("app_server_id")
        private val serverId: String,
        @SerializedName("app_role_id")
        private val roleId: String,
        @SerializedName("game_region")
        private val region: String,
        @SerializedName("code")
        private val code: String,
        @SerializedName("client_type")
        private val clientType: Int
    )

    companion object {
        // Builds a new Retrofit proxy on every call from the client returned for
        // ApiEnvironment.COMMON; nothing is cached here.
        private fun getApi(): RedemptionApi {
            return HttpClientFactory
                .getDefaultClient(ApiEnvironment.COMMON)
                .create(RedemptionApi::class.java)
        }

        // Parameter names differ from the body fields: gameServerId goes to app_server_id,
        // gameRoleId to app_role_id and gameRegion to game_region.
        suspend fun redeemCode(
            accessToken: String,
            gameServerId: String,
            gameRoleId: String,
            gameRegion: String,
            code: String
        ): Result2<RedeemResult> {
            // Switching to the IO dispatcher keeps the network call and parsing off the caller's
            // thread.
            return withContext(IoDispatchers.IO) {
                // In the chained mapResult, an error of "invalid_token" becomes
                // AuthErrorCodes.INVALID_TOKEN, the four listed redeem strings become their
                // RedeemErrorCodes, and any other string becomes ErrorCodes.SERVER_ERROR.
                runCatching(false) {
                            // The { it } mapper passes the parsed RedeemResponse through
                            // unchanged; the app id is converted to a string and clientType is 2
                            // on every request.
                            ResponseUtils.parseBody(getApi().redeem(
                                RedeemRequestBody(
                                    accessToken = accessToken,
                                    appId = BuildInfo.getAppId().toString(),
                                    clientType = 2,
                                    code = code,
                                    region = gameRegion,
                                    roleId = gameRoleId,
                                    serverId = gameServerId
                                )
                            ), { it }, null)
                        }
                    .mapResult { response ->
                            when (response.getError()) {
                                "code_not_exist" -> RedeemErrorCodes.CODE_NOT_EXIST
                                "invalid_token" -> AuthErrorCodes.INVALID_TOKEN
                                "redeem_limit_reached" -> RedeemErrorCodes.REDEEM_LIMIT_REACHED
                                "code_limit_reached" -> RedeemErrorCodes.CODE_LIMIT_REACHED
                                "code_already_redeemed" -> RedeemErrorCodes.CODE_ALREADY_REDEEMED
                                else -> ErrorCodes.SERVER_ERROR
                            }
                        }
                    .map { response ->
                        RedeemResult(
                            transactionId = response.transactionId,
                            transactionReceipt = response.transactionReceipt
                        )
                    }
            }
        }

    }
}
