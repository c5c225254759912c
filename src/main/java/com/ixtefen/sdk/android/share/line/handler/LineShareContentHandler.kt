/*
 * Base handler that sends an ACTION_SEND intent aimed at the LINE app package and reports the
 * outcome through the handler's callback. share returns silently if no callback is set. Otherwise
 * it fails with INVALID_PARAMETERS when the subclass's checkParamsInvalid says so, then with
 * APP_NOT_INSTALLED. Only then does it launch a coroutine on the activity's lifecycle scope, which
 * builds the intent and waits for the activity result. Subclasses extend buildIntent with a type
 * and extras.
 */
package com.ixtefen.sdk.android.share.line.handler

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.coroutineScope
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.app.AppManager
import com.ixtefen.sdk.android.exts.startActivityWithResult
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycle
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.model.ShareContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class LineShareContentHandler<T : ShareContent>(
    private val activity: Activity
) : ShareContentHandler<T>() {
    override fun share(content: T) {
        // The callback is read once into a local, so the coroutine reports to the same callback.
        // With no callback, nothing is validated or launched.
        val callback = callback ?: return
        if (checkParamsInvalid(content)) {
            callback.onResult(
                Result.Failure(
                    CommonError.INVALID_PARAMETERS.withCauseMessage(null)
                )
            )
            return
        }
        // 6 is the LINE platform type
        if (!AppManager.isInstalled(6)) {
            callback.onResult(
                Result.Failure(
                    CommonError.APP_NOT_INSTALLED.withCauseMessage(null)
                )
            )
            return
        }
        // Main.immediate runs the block at once when already on the main thread. The scope belongs
        // to the activity's lifecycle, so the work is tied to that activity.
        activity.lifecycle.coroutineScope.launch(Dispatchers.Main.immediate) {
            val intent = buildIntent(content)
            // Suspends until the launched activity returns, and its result is passed to the
            // callback unchanged.
            val result = activity.startActivityWithResult(intent)
            callback.onResult(result)
        }
    }

    /**
     * Overrides call super to get the action and package, then add their own type and extras.
     * Being suspend lets them suspend before the intent is started.
     */
    protected open suspend fun buildIntent(content: T): Intent {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.setPackage("jp.naver.line.android")
        return intent
    }

    protected abstract fun checkParamsInvalid(content: T): Boolean
}
