/*
 * Shares content to Twitter by one of two routes. If the app checked by AppManager is installed,
 * the subclass's startTwitter handles it. Otherwise the user is logged in if needed, and an in-app
 * ShareDialog is shown. That dialog calls back through shareDialogCallback to load the user's
 * profile, count remaining characters and post the tweet through the subclass's uploadTweet. The
 * auth manager and API client are created lazily and shared by these steps.
 */
package com.ixtefen.sdk.android.share.twitter.handler

import android.app.Activity
import android.os.Bundle
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.app.AppManager
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.twitter.TwitterAuthManager
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareDialogParams
import com.ixtefen.sdk.android.share.model.ShareUserInfo
import com.ixtefen.sdk.android.share.twitter.TweetUploadManager
import com.ixtefen.sdk.android.share.ui.dialog.ShareDialog
import com.ixtefen.sdk.android.share.ui.dialog.ShareDialogCallback
import com.twitter.sdk.android.core.CustomTwitterApiClient
import com.twitter.sdk.android.core.internal.UserUtils
import com.twitter.twittertext.TwitterTextParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.awaitResponse

internal abstract class TwitterShareContentHandler<T : ShareContent>(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller
) : ShareContentHandler<T>() {

    private val twitterAuthManager by lazy {
        TwitterAuthManager(activity, activityResultCaller)
    }

    /**
     * Resolved once on first access, so the session present at that moment decides between a
     * client and INVALID_LOGIN_STATUS for this handler's lifetime.
     */
    private val twitterApiClient: Result<CustomTwitterApiClient> by lazy {
        twitterAuthManager.activeSession
            ?.run {
                Result.Success(CustomTwitterApiClient(this))
            } ?: Result.Failure(LoginError.INVALID_LOGIN_STATUS)
    }

    /**
     * Bridges the dialog to this handler; the same instance is reattached after state restore so a
     * recreated dialog still reaches it.
     */
    private val shareDialogCallback = object : ShareDialogCallback {
        override suspend fun loadUserInfoAsync(): ShareUserInfo? {
            return this@TwitterShareContentHandler.loadUserInfoAsync()
        }

        override suspend fun shareAsync(text: String, params: ShareDialogParams): Result<String> {
            return this@TwitterShareContentHandler.sendTweetAsync(text, params)
        }

        override fun getRemainingCharCount(text: String, maxCharCount: Int): Int {
            // Uses twitter-text's weighted length, where one character can count as more than one;
            // with max 280 and a weighted length of 30 the result is 250, and a negative value
            // means the text is over the limit.
            return maxCharCount - TwitterTextParser.parseTweet(text).weightedLength
        }

        override fun onFinish(result: Result<String>) {
            // Reads the handler's callback at finish time, so nothing is delivered if it has been
            // cleared.
            callback?.onResult(result)
        }
    }

    override fun share(content: T) {
        // Without a callback there is nowhere to report a result, so sharing is skipped entirely.
        val callback = callback ?: return
        // 11 is the platform id checked for an installed Twitter app
        if (AppManager.isInstalled(11)) {
            activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
                startTwitter(content, callback)
            }
        } else if (twitterAuthManager.activeSession == null) {
            twitterAuthManager.login { result ->
                when (result) {
                    is Result.Success -> showShareDialog(content, callback)
                    is Result.Failure -> callback.onResult(result)
                }
            }
        } else {
            showShareDialog(content, callback)
        }
    }

    private fun showShareDialog(content: T, callback: Callback<String>) {
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            // Missing params end the flow with INVALID_PARAMETERS before any dialog appears.
            val params = buildShareDialogParams(content) ?: run {
                callback.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                return@launch
            }

            val result = ShareDialog()
                .setParams(params)
                .setShareDialogCallback(shareDialogCallback)
                .show(activity)

            // Only a failure from showing the dialog is reported here; results from the dialog
            // itself reach the caller through onFinish.
            if (result is Result.Failure) {
                callback.onResult(result)
            }
        }
    }

    private suspend fun loadUserInfoAsync(): ShareUserInfo? {
        return withContext(MSDKDispatchers.IO) {
            // A missing client passes its failure through unchanged, so both branches yield a
            // Result.
            val result = when (val client = twitterApiClient) {
                is Result.Success -> runCatchingError {
                    client.data.accountService.verifyCredentials(false, true, false).awaitResponse().unwrap {
                        it
                    }
                }
                is Result.Failure -> client
            }
            // Any failure, including a network error caught by runCatchingError, becomes null user
            // info rather than an error.
            if (result is Result.Success) {
                val user = result.data
                ShareUserInfo(
                    avatarUrl = UserUtils.getProfileImageUrlHttps(user, UserUtils.AvatarSize.REASONABLY_SMALL)!!,
                    displayName = user.name,
                    name = user.screenName
                )
            } else {
                null
            }
        }
    }

    private suspend fun sendTweetAsync(text: String, params: ShareDialogParams): Result<String> {
        // A missing client fails before switching to the IO dispatcher.
        val tweetUploadManager = when (val client = twitterApiClient) {
            is Result.Success -> TweetUploadManager(activity, client.data)
            is Result.Failure -> return Result.Failure(client.error)
        }

        return withContext(MSDKDispatchers.IO) {
            // The Long returned by uploadTweet is discarded; success is reported as
            // Result.SUCCESS.
            when (val result = uploadTweet(tweetUploadManager, text, params)) {
                is Result.Success -> Result.SUCCESS
                is Result.Failure -> result
            }
        }
    }

    /**
     * Called on the main dispatcher when the app is installed; it alone is responsible for
     * reporting to the callback.
     */
    protected abstract suspend fun startTwitter(content: T, callback: Callback<String>)

    protected abstract suspend fun buildShareDialogParams(content: T): ShareDialogParams?

    protected abstract suspend fun uploadTweet(tweetUploadManager: TweetUploadManager, text: String, params: ShareDialogParams): Result<Long>

    override fun onRestoreSavedInstanceState(savedInstanceState: Bundle?): ShareContent? {
        // Reattached before the base restore so a dialog restored with the activity talks to this
        // handler's callback.
        ShareDialog.restoreCallback(activity, shareDialogCallback)
        return super.onRestoreSavedInstanceState(savedInstanceState)
    }
}
