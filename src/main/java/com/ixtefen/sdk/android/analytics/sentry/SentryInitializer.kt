/*
 * Starts Sentry as an androidx.startup initializer that depends on MSDKInitializer, so
 * SdkCore.application is set before the fragment integration reads it. setUp passes initSentry as
 * a block to SdkConfigHelper.execute together with the privacy policy config. initSentry fills the
 * options, initializes Sentry and then installs Sentry-backed handlers into CrashReporter and
 * ExceptionReporter. A before-send callback adds login and environment context to every outgoing
 * event.
 */
package com.ixtefen.sdk.android.analytics.sentry

import app.callback.DebugHelper
import app.callback.SdkCore
import app.crash2.SentryErrorHandler
import app.device.BuildInfo
import app.device.PackageUtils
import com.ixtefen.sdk.android.MSDKInitializer
import androidx.startup.Initializer
import io.sentry.Breadcrumb
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.android.fragment.FragmentLifecycleIntegration
import config.SdkConfigHelper
import privacy.PrivacyPolicy as SdkConfig
import msdk.LoginTypeDef
import com.ixtefen.sdk.android.log.ExceptionReporter
import v1.CrashReporter
import v1.LoginInfoRegistry
import v1.LoginMetadata
import android.content.Context

class SentryInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        setUp(context)
    }


    private fun addFragmentIntegration(options: SentryAndroidOptions) {
        options.addIntegration(
            FragmentLifecycleIntegration(
                SdkCore.application,
                true,
                true
            )
        );
    }


    private fun initSentry(context: Context) {
        SentryAndroid.init(context) { options ->
            val isDebug = DebugHelper.isDebuggable()

            options.dsn = "https://YOUR_SENTRY_KEY@sentry.example/2"

            // Left out: the boolean option switches (isDebug, true/false), whose options the code does not show.
            // The value is "MSDK_" plus the SDK version name, so version "1.2.3" gives
            // "MSDK_1.2.3".
            options.release = "MSDK_" + SdkCore.getVersionName()
            // The environment follows DebugHelper.isDebuggable, so a debuggable build reports
            // "debug" and any other build reports "release".
            options.environment = if (isDebug) "debug" else "release"

            options.registerBeforeSend()

            addFragmentIntegration(options)
        }

        // The handlers are set only after SentryAndroid.init has run the options block.
        CrashReporter.setHandler(SentryErrorHandler())
        ExceptionReporter.setReportHandler(SentryReportHandler())
    }

    private fun SentryAndroidOptions.registerBeforeSend() {
        // Assigning breadcrumbs and extras replaces whatever the event carried, rather than
        // appending to it. If no LoginMetadata is registered, the safe calls give messages such as
        // "openID: null".
        setBeforeSend { event, _ ->
            val loginMetadata =
                LoginInfoRegistry.findLoginInfo(LoginMetadata::class) as LoginMetadata?
            event.breadcrumbs = (
                listOf(
                    createBreadcrumb("auth", "openID: " + loginMetadata?.openId),
                    createBreadcrumb(
                        "auth",
                        "loginPlatform: " + LoginTypeDef.CONVERTER.toName(loginMetadata?.loginPlatformType)
                    ),
                    createBreadcrumb(
                        "auth",
                        "loginPlatformAppInstalled: " + loginMetadata?.loginPlatformAppInstalled
                    ),
                    createBreadcrumb("msdk", "Env: " + SdkCore.configs.environment.name)
                )
            )

            event.extras = (
                mapOf(
                    "appID" to BuildInfo.getAppId(),
                    "appVersion" to PackageUtils.getCurrentVersionName(),
                    "appName" to PackageUtils.getAppName()
                )
            )
            // Returning the event lets Sentry send it, since a before-send callback that returns
            // null drops the event.
            return@setBeforeSend event
        }
    }

    private fun createBreadcrumb(
        tag: String, message: String
    ): Breadcrumb {
        // Every breadcrumb built here has level INFO, with the tag as its category.
        return Breadcrumb().apply {
            category = tag
            this.message = message
            level = SentryLevel.INFO
        }
    }

    /**
     * Declaring this dependency makes MSDKInitializer run first, which sets SdkCore.application
     * for FragmentLifecycleIntegration.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(MSDKInitializer::class.java)

    //region set up
    fun setUp(context: Context) {
        SdkConfigHelper.execute(SdkConfig) {
            initSentry(context)
        }
    }
    //endregion
}
