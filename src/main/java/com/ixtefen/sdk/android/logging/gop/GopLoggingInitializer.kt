/*
 * Sets up logging for the SDK: it adds GopLogger to Logger2, registers a test host and a
 * production host for the GOP_LOGGING environment, and registers the two log API paths. It runs
 * through the SdkInitializer entry point and declares MSDKInitializer as its only dependency.
 */
package com.ixtefen.sdk.android.logging.gop

import android.content.Context
import com.ixtefen.sdk.android.MSDKInitializer
import msdk.DomainHost
import msdk.HostConfig
import gop.logging.GopLogger
import app.network.ApiEnvironment
import app.network.ApiHostRegistry
import network.ApiPathRegistry
import startup.SdkInitializer
import v1.Logger2

class GopLoggingInitializer : SdkInitializer {

    override fun dependencies(): List<Class<out SdkInitializer>> = listOf(MSDKInitializer::class.java)

    override fun initialize(context: Context) = initLogging(context)

    fun initLogging(context: Context) {
        Logger2.addLogger(GopLogger)
        ApiHostRegistry.register(
            type = ApiEnvironment.GOP_LOGGING,
            apiHost = HostConfig(
                testHost = "tracker.test.logging.example",
                productionHost = DomainHost(host = "tracker.logging.example")
            )
        )
        // The paths are registered by string here, so any log requests on these paths must use
        // them unchanged.
        ApiPathRegistry.registerPaths(
            "/api/msdk/v2/info/log/requirements",
            "/api/log/msdk_report"
        )
    }

    companion object

}
