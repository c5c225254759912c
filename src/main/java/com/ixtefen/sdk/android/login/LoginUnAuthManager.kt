/*
 * Logs out of the platform the account signed in with. Cookies are cleared first, then the
 * platform's unauthorize handler runs on an IO dispatcher behind a loading dialog. The dialog is
 * dismissed and the listener told the result back on the main thread. If there is no handler, the
 * listener gets true at once.
 */
package com.ixtefen.sdk.android.login

import android.app.Activity
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import app.lifecycle.getLifecycleScope
import com.ixtefen.sdk.android.login.handler.LoginHandlersFactory
import com.ixtefen.sdk.android.login.listener.OnLogoutListener
import com.ixtefen.sdk.android.utils.CookieManagerCompat
import com.ixtefen.sdk.android.widget.LoadingDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginUnAuthManager(
    private val activity: Activity
) {

    fun unAuthorize(listener: OnLogoutListener?) {
        // Cookies are cleared before the handler lookup, so they go even when no handler exists.
        CookieManagerCompat.removeAllCookies()
        val loginPlatformType = AccountManager.loginPlatformType
        val unAuthHandler = LoginHandlersFactory.getUnAuthHandler(activity, loginPlatformType)
        if (unAuthHandler == null) {
            listener?.onLogout(true)
            return
        }
        val loadingDialog = createLoadingDialog(activity)
        loadingDialog.showSafely()
        activity.getLifecycleScope().launch(MSDKDispatchers.IO) {
            val result = unAuthHandler.unAuthorize()
            // The dialog and callback are touched only on the main thread, hence the switch from
            // IO.
            withContext(Dispatchers.Main) {
                loadingDialog.dismiss()
                listener?.onLogout(result)
            }
        }
    }

    private fun createLoadingDialog(activity: Activity): LoadingDialog {
        return LoadingDialog(activity)
    }

}
