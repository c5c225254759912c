package com.ixtefen.sdk.android.analytics.sentry

import app.callback.DebugHelper
import app.callback.SdkCore
import app.crash2.SentryErrorHandler
import app.device.BuildInfo
import app.device.PackageUtils
import com.ixtefen.sdk.android.MSDKInitializer
import e0.a_2
import io.sentry.Breadcrumb
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.android.fragment.FragmentLifecycleIntegration
import config.SdkConfig
import config.SdkConfigHelper
import msdk.LoginTypeDef
import v1.CrashReporter
import v1.LoginInfoRegistry
import v1.LoginMetadata
import android.content.Context

class SentryInitializer : a_2<Unit> {

    override fun c(context: Context) {
        setUp(context)
    }


    /**
     * The Application comes from SdkCore rather than from the context passed to setUp, so it is
     * whatever MSDKInitializer stored there.
     */
    private fun addFragmentIntegration(options: SentryAndroidOptions) {
        options.g(
            FragmentLifecycleIntegration(
                SdkCore.getApplication(),
                true,
                true
            )
        );
    }


    private fun initSentry(context: Context) {
        SentryAndroid.init(context) { options ->
            val isDebug = DebugHelper.isDebuggable()

            options.W0("https://YOUR_SENTRY_KEY@sentry.example/2")

            options.S0(isDebug)
            // The value is "MSDK_" plus the SDK version name, so version "1.2.3" gives
            // "MSDK_1.2.3".
            options.U0("MSDK_" + SdkCore.getVersionName())
            // This uses the same isDebug flag as the line above, so the two settings always agree.
            options.g1(if (isDebug) "debug" else "release")

            options.X1(true)

            options.Y1(false)
            options.a2(false)
            options.b2(false)
            options.c2(true)
            options.G1(true)

            options.j2(false)
            options.registerBeforeSend()

            addFragmentIntegration(options)
        }

        // This is assigned after SentryAndroid.init returns, outside the options callback.
        CrashReporter.handler = SentryErrorHandler()
    }

    /**
     * Breadcrumbs are rebuilt for every event from the current login info. With no login, each
     * value is concatenated as "null", for example "openID: null".
     */
    private fun SentryAndroidOptions.registerBeforeSend() {
        P0 { event, _ ->
            val loginMetadata =
                LoginInfoRegistry.findLoginInfo(LoginMetadata::class)
            event.S(
                listOf(
                    createBreadcrumb("auth", "openID: " + loginMetadata?.openId),
                    createBreadcrumb(
                        "auth",
                        "loginPlatform: " + LoginTypeDef.CONVERTER.convert(loginMetadata?.loginPlatformType)
                    ),
                    createBreadcrumb(
                        "auth",
                        "loginPlatformAppInstalled: " + loginMetadata?.isLoginPlatformAppInstalled
                    ),
                    createBreadcrumb("msdk", "Env: " + SdkCore.getConfigs().environment.name)
                )
            )

            event.e0(
                mapOf(
                    "appID" to BuildInfo.appId,
                    "appVersion" to PackageUtils.currentPackageName,
                    "appName" to PackageUtils.appName
                )
            )
            return@P0 event
        }
    }

    private fun createBreadcrumb(
        tag: String, message: String
    ): Breadcrumb {
        // Every breadcrumb built here is INFO level, whatever the tag.
        return Breadcrumb().apply {
            h(tag)
            k(message)
            level = SentryLevel.INFO
        }
    }

    /**
     * MSDKInitializer is named here. Its setupSdk is what stores the Application that
     * addFragmentIntegration later reads from SdkCore.
     */
    override fun b(): List<Class<out a_2<*>>> = listOf(MSDKInitializer::class.java)

    //region set up
    fun setUp(context: Context) {
        // initSentry is only reached through SdkConfigHelper.execute with the shared SdkConfig
        // instance. It is never called directly.
        SdkConfigHelper.execute(SdkConfig.instance) {
            initSentry(context)
        }
    }
    //endregion
}
