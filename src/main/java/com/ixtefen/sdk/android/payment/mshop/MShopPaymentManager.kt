package com.ixtefen.sdk.android.payment.mshop

import android.app.Activity
import android.content.Intent

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.openExternalBrowser
import com.ixtefen.sdk.android.http.HttpClientManager
import com.ixtefen.sdk.android.lifecycle.getLifecycleScope
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.AccountManagerInternal
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.obtainActiveToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.utils.LocaleUtils
import com.ixtefen.sdk.android.webview.ui.WebViewActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object MShopPaymentManager {

    /**
     *
     * Get MShop url from the network
     *
     * [MShopPaymentManager#getMShopLink] requires network.
     *
     * If you don't want to open the MShop, in-game mshop will be your only choice.
     *
     * [region] region string of the country, default value is empty string and will fallback to the sim card country
     *
     * [serverId] Player's server id
     *
     * [roleId] Player's role id
     *
     * [embedded] Whether the page will be embedded in a AndroidX fragment or not
     *
     * if [embedded] is true, all params above must be provided.
     *
     * [callback] [Callback<String>] is async and callback will be invoked on the UI thread
     *
     *      [Callback.onResult] a result instance which refer to the URL for MShop and may be empty, successful result could ensure the validity of the URL
     **/
    @JvmStatic
    @JvmOverloads
    fun getMShopLink(
        activity: Activity,
        region: String = "",
        serverId: Long,
        roleId: Long,
        embedded: Boolean,
        callback: Callback<String>
    ) {

        activity.getLifecycleScope()
            .launch {

                // This method gets its token from obtainActiveToken; the other two read the active
                // session directly.
                val accessTokenResult = obtainActiveToken()
                val result = when (accessTokenResult) {
                    is Result.Success<AuthToken> -> {
                        // An empty region falls back to the device country before the URL is
                        // built.
                        val url = MShopUrlBuilder()
                            .region(region.ifEmpty { LocaleUtils.getDefaultDeviceCountry() })
                            .roleId(roleId)
                            .serverId(serverId)
                            .token(accessTokenResult.data.accessToken)
                            .embedded(embedded)
                            .build()

                        // The Result of autoSwitchHost, success or failure, is what the caller
                        // receives.
                        HttpClientManager.autoSwitchHost(url)
                    }

                    is Result.Failure -> accessTokenResult
                }

                // The callback is invoked once, for success, token failure or host failure alike.
                callback.onResult(result)

            }
    }

    /**
     * Open MShop in browser (with sdk applied HTTP client)
     *
     * [region] region string of the country, default value is empty string and will fallback to the sim card country
     *
     * [serverId] Player's server id
     *
     * [roleId] Player's role id
     *
     * [callback] [Callback<String>] is async and callback will be invoked on the UI thread.
     *
     *      [Callback.onResult] a success result will return the URL that happen to open the MShop in browser, a failure result means that the MShop is not opened due to the error implied.
     **/
    @JvmStatic
    @JvmOverloads
    fun openMShop(
        activity: Activity,
        region: String = "",
        serverId: Long,
        roleId: Long,
        callback: Callback<String>
    ) {
        // Dispatchers.Main.immediate runs on the main thread and skips a redispatch when already
        // there, so the callback arrives on the UI thread.
        activity.getLifecycleScope()
            .launch(Dispatchers.Main.immediate) {

                Logger.d("Open MShop in browser")

                val accessToken = getAccessToken()

                // An empty string means no session or no token, and in that case no URL is built.
                if (accessToken.isEmpty()) {

                    Logger.e("Invalid access token")

                    callback.onResult(Result.Failure(LoginError.INVALID_TOKEN))

                    return@launch
                }

                val url = MShopUrlBuilder()
                    .region(region.ifEmpty { LocaleUtils.getDefaultDeviceCountry() })
                    .roleId(roleId)
                    .serverId(serverId)
                    .token(accessToken)
                    .embedded(false)
                    .build()

                Logger.d("MShop Url built")

                val result = HttpClientManager.autoSwitchHost(url)

                when (result) {
                    is Result.Failure -> {
                        callback.onResult(result)
                        return@launch
                    }
                    else -> {}
                }

                // Only a success reaches this point, because a failure returned above.
                val mshopUrl = (result as Result.Success<String>).data

                // FLAG_ACTIVITY_NEW_TASK starts the browser in its own task. The returned state is
                // passed to the callback as is.
                val state = activity.openExternalBrowser(
                    mshopUrl,
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                )

                callback.onResult(state)

            }
    }

    /**
     * Open MShop in an activity (with SDK applied HTTP client)
     *
     * [region]: Region string of the country, default value is empty string
     *
     * [serverId]: Player's server ID
     *
     * [roleId]: Player's role ID
     *
     * [callback]: [MShopInteractionListener] is async and listener's callback will be invoked on the UI thread.
     *  [MShopInteractionListener.onError] will send invalid token error if there is no active access token.
     *  [MShopInteractionListener.onError] is also called when the activity result code is not [Activity.RESULT_OK]:
     *      the error from the result if available, otherwise user cancelled for [Activity.RESULT_CANCELED]
     *      and unknown error for other values.
     *  [MShopInteractionListener.onDismiss] is called when the opened activity returns a result.
     **/
    @JvmStatic
    @JvmOverloads
    fun openEmbeddedMShop(
        activity: Activity,
        region: String = "",
        serverId: Long,
        roleId: Long,
        callback: MShopInteractionListener,
    ) {
        activity.getLifecycleScope()
            .launch(Dispatchers.Main.immediate) {

                Logger.d("Open Embedded MShop")

                val accessToken = getAccessToken()

                if (accessToken.isEmpty()) {

                    Logger.e("Invalid access token")

                    callback.onError(LoginError.INVALID_TOKEN)

                    return@launch
                }

                // Region is passed as given here, with no device-country fallback.
                val url = MShopUrlBuilder()
                    .region(region)
                    .roleId(roleId)
                    .serverId(serverId)
                    .token(accessToken)
                    .embedded(true)
                    .build()

                // On failure only onError is called; onDismiss is not called, because no page was
                // opened.
                val result = HttpClientManager.autoSwitchHost(url)

                when (result) {
                    is Result.Failure -> {
                        //Pass the error to the error callback
                        callback.onError(result.error)
                        return@launch
                    }
                    else -> {}
                }

                val mshopUrl = (result as Result.Success<String>).data

                // This lambda runs once, when the web view activity returns its result.
                WebViewActivity.start(activity, mshopUrl) { activityResult ->

                    if (activityResult.resultCode != Activity.RESULT_OK) {

                        // An error carried in the result takes priority. Otherwise RESULT_CANCELED
                        // maps to USER_CANCELLED and any other non-OK code maps to UNKNOWN_ERROR.
                        val resultError = WebViewActivity.getError(activityResult)?.let { MSDKError(it.code, it.message, it) }
                            ?: when (activityResult.resultCode) {
                                Activity.RESULT_CANCELED -> {
                                    CommonError.USER_CANCELLED
                                }
                                else -> {
                                    CommonError.UNKNOWN_ERROR
                                }
                            }

                        callback.onError(resultError)
                    }

                    // onDismiss always follows when the activity returns, and comes after onError
                    // when the result was not OK.
                    callback.onDismiss()
                }

            }
    }

    /**
     * Returns an empty string rather than null when there is no active session or the session has
     * no token; callers test for isEmpty.
     */
    private fun getAccessToken(): String {

        val session = AccountManagerInternal.activeSession

        if (session == null) {
            Logger.e("No login session")
            return ""
        }

        val authToken = session.token

        if (authToken == null) {
            Logger.e("Invalid auth token")
            return ""
        }

        return authToken.accessToken
    }

    /**
     * onError can fire before any page opens (token or host failure), and in that case onDismiss
     * is not called.
     */
    interface MShopInteractionListener {

        /**
         * Called when an [MSDKError] occurs during embedded MShop loading.
         */
        fun onError(error: MSDKError)

        /**
         * Called when MShop is dismissed.
         */
        fun onDismiss()
    }
}
