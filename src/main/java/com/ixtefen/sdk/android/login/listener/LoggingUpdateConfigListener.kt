/*
 * Wraps another OnLoginListener and forwards every session status change to it first. Then, while
 * AccountManager reports a login, it starts a background coroutine that refreshes the logging
 * configuration.
 */
package com.ixtefen.sdk.android.login.listener

import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.login.AccountManager
import com.ixtefen.sdk.android.login.LoggingConfigUpdater
import com.ixtefen.sdk.android.login.model.LoginSessionStatus
import com.ixtefen.sdk.android.model.MSDKError

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 用于更新gop logging sdk中的uid
 */
internal class LoggingUpdateConfigListener(private val originalListener: OnLoginListener) :
    OnLoginListener {

    override fun onSessionStatusChanged(status: LoginSessionStatus, error: MSDKError?) {
        originalListener.onSessionStatusChanged(status, error)

        if (AccountManager.isLoggedIn) {
            // Fire-and-forget on GlobalScope, so the callback returns without waiting and the
            // update is tied to no lifecycle.
            GlobalScope.launch(MSDKDispatchers.IO) {
                LoggingConfigUpdater().updateConfig()
            }
        }
    }
}
