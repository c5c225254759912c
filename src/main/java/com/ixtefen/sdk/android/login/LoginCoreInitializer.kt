/*
 * Adds login support to the SDK after MSDKInitializer runs. It adds the auth API filters, a
 * builder for login metadata, a config provider for GopLogger, the OAuth host config and a cookie
 * store. TokenProvider builds new LoginMetadata from the current session each time build is
 * called, and returns null when the session lookup fails. FallbackProvider checks the same session
 * status listener to decide whether GopLogger gets a stored guest uid.
 */
package com.ixtefen.sdk.android.login

import android.content.Context
import app.auth.AuthApi
import auth.AuthHostConfig
import com.ixtefen.sdk.android.MSDKInitializer
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginToken
import app.callback.Result2
import guest.auth2.CookieSessionStore
import guest.auth2.SharedPrefGuestStore
import kotlin.reflect.KClass
import gop.logging.GopLogger
import app.network.ApiEnvironment
import app.network.ApiFilterRegistry
import app.network.ApiHostRegistry
import network.ApiPathRegistry
import app.timeout.ShareLogger
import auth.session.LoginSession
import startup.SdkInitializer
import v1.LoginInfoRegistry
import v1.LoginMetadata

class LoginCoreInitializer : SdkInitializer {

    override fun dependencies(): List<Class<out SdkInitializer>> = listOf(MSDKInitializer::class.java)

    override fun initialize(context: Context) = initLogin(context)

    fun initLogin(context: Context) {
        ApiFilterRegistry.addFilters(AuthApi.filters())
        LoginInfoRegistry.register(TokenProvider())
        GopLogger.setConfigProvider(FallbackProvider)
        ApiHostRegistry.register(
            environment = ApiEnvironment.OAUTH,
            config = AuthHostConfig()
        )
        ApiPathRegistry.registerCookieStore(
            cookieStore = CookieSessionStore()
        )
    }

    private class TokenProvider : LoginInfoRegistry.Builder {

        override val targetClass: KClass<LoginMetadata>
            get() = LoginMetadata::class

        override fun build(): LoginMetadata? {
            return when (val session = LoginSession.current()) {
                is Result2.Success -> {
                    // A successful session must hold an AuthToken, or this cast throws
                    // ClassCastException. A null openId becomes an empty userId.
                    val token: LoginToken = session.data as AuthToken
                    // The same status value is passed on to ShareLogger to work out the login
                    // platform.
                    val loginStatus = LoginController.sessionStatusListener.status()
                    LoginMetadata(
                        userId = token.openId.orEmpty(),
                        accessToken = token.accessToken,
                        loginStatus = loginStatus,
                        loginPlatform = ShareLogger.getLoginPlatformAppInstalled(loginStatus)
                    )
                }
                is Result2.Failure -> null
            }
        }
    }

    private object FallbackProvider : GopLogger.ConfigProvider {

        // The stored uid is supplied only for login status 4.
        override fun getConfig(): UInt? {
            val status = LoginController.sessionStatusListener.status()
            // If the stored uid is not a valid unsigned integer string, the result is null, the
            // same as for any other status.
            return if (status != 4) null else SharedPrefGuestStore().getUid().toUIntOrNull()
        }
    }

}
