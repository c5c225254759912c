/*
 * Fetches a recommended game server off the main thread and delivers the result on the main
 * thread. The coroutine runs in the activity's lifecycle scope on the IO dispatcher. It first
 * obtains the active token, then calls ServerRecommendationApi, and wraps a successful response in
 * RecommendedServerInfo. A failure from either step goes to the callback unchanged.
 */
package com.ixtefen.sdk.android.login

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import app.lifecycle.getLifecycleScope
import com.ixtefen.sdk.android.login.api.ServerRecommendationApi
import com.ixtefen.sdk.android.login.model.RecommendedServerInfo
import com.ixtefen.sdk.android.login.model.RecommendedServerResponse
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object LoginLocationManager {
    /**
     * Fetches the recommended game server for the active token. [locale] is passed to the
     * server recommendation request. The result is delivered on the main thread.
     */
    @JvmStatic
    fun getRecommendedServer(
        activity: Activity,
        locale: Locale,
        callback: Callback<RecommendedServerInfo>
    ) {
        activity.getLifecycleScope().launch(MSDKDispatchers.IO) {
            // Obtain the active token
            val result: Result<RecommendedServerInfo> = when (val token = obtainActiveToken()) {
                is Result.Success -> {
                    val recommendedServerResponseResult: Result<RecommendedServerResponse> =
                        with(ServerRecommendationApi) {
                            getRecommendedServer(
                                token = token.data,
                                uid = getGuestUIDIfLogin().orEmpty(),
                                locale = locale
                            )
                        }

                    when (recommendedServerResponseResult) {
                        is Result.Success -> Result.Success(
                            RecommendedServerInfo(
                                recommendedServerResponseResult.data
                            )
                        )
                        // propagate failure
                        is Result.Failure -> recommendedServerResponseResult
                    }
                }

                is Result.Failure -> token
            }

            withContext(Dispatchers.Main) {
                callback.onResult(result)
            }
        }
    }
}
