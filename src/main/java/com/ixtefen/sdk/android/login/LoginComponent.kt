package com.ixtefen.sdk.android.login

import android.app.Activity
import android.content.Context
import com.ixtefen.sdk.android.http.ApiHostManager
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.login.api.OAuthApiHost
import androidx.activity.result.ActivityResultCaller
import androidx.startup.Initializer
import com.ixtefen.sdk.android.component.PlatformComponent
import com.ixtefen.sdk.android.MSDKInitializer as LoginCoreInitializer
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.ixtefen.sdk.android.login.handler.LoginTokenHandler
import com.ixtefen.sdk.android.login.handler.LoginTokenOwner
import com.ixtefen.sdk.android.login.handler.LoginUnAuthHandler

/**
 * Platform component class for OAuth library.
 * */
abstract class LoginComponent : PlatformComponent() {

    override fun create(context: Context) {
        super.create(context)
        // Login requests go to the OAuth host; an OAuth host set through the configs wins.
        ApiHostManager.addHost(ApiHostType.OAUTH, OAuthApiHost())
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        // Every login component except LoginCoreInitializer declares it as a dependency, so core
        // login setup runs first under androidx.startup. The type check keeps the core initializer
        // from depending on itself.
        return super.dependencies()
            .toMutableList()
            .apply {
                if (this@LoginComponent !is LoginCoreInitializer) {
                    add(LoginCoreInitializer::class.java)
                }
            }
    }

    open fun buildTokenOwner(platformType: Int, activity: Activity): LoginTokenOwner? {
        // By default no token owner is built for any platform type. Subclasses override this for
        // the types they handle.
        return null
    }

    /**
     * Construct the appropriate [LoginAuthHandler] instance for the [platformType].
     * */
    abstract fun buildAuthHandler(
        platformType: Int,
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): LoginAuthHandler

    /**
     * Construct the appropriate [LoginUnAuthHandler] instance for the [platformType].
     * Returns null if the [platformType] is not supported.
     * */
    open fun buildUnAuthHandler(platformType: Int, activity: Activity): LoginUnAuthHandler? {
        // The base class supports no platform type here.
        return null
    }


    /**
     * Construct the appropriate [LoginTokenHandler] instance for the [platformType].
     * Returns null if the [platformType] is not supported.
     * */
    internal open fun buildTokenHandler(platformType: Int, activity: Activity): LoginTokenHandler? {
        return null
    }


}
