/*
 * Runs the SDK's core setup under both startup contracts. androidx.startup's create and
 * dependencies, and ComponentInitializer's initialize and getDependencies, all lead to setupSdk,
 * so the same work runs whichever mechanism triggers it. setupSdk first runs the JS interface
 * component setup. It then stores the Application in SdkCore, registers two activity lifecycle
 * callback objects and fills ApiHostRegistry with hosts for each environment. No dependencies are
 * declared, so this can run first.
 */
package com.ixtefen.sdk.android

import app.callback.SdkCore
import app.lifecycle.ActivityLifecycleTracker
import com.ixtefen.sdk.android.lifecycle.ActivityLifecycleStateMonitor
import app.network.ApiEnvironment
import app.network.ApiHostRegistry
import com.ixtefen.sdk.android.component.JsInterfaceComponent
import com.ixtefen.sdk.android.jsInterface.MSDKJsInterface
import com.ixtefen.sdk.android.jsInterface.WebViewJsInterface
import androidx.startup.Initializer
import startup.ComponentInitializer
import startup.SdkInitializer
import msdk.DomainHost
import msdk.HostConfig
import msdk.MsdkConfig
import android.app.Application
import android.content.Context

/**
 * Initializer that sets up MSDK internals: JS interfaces, activity lifecycle tracking and API hosts.
 */
class MSDKInitializer : SdkInitializer, ComponentInitializer<Unit>, JsInterfaceComponent {
    companion object {}

    override val jsInterfaces = setOf(
        MSDKJsInterface::class,
        WebViewJsInterface::class
    )

    override fun getDependencies(): List<Class<out ComponentInitializer<*>>> {
        return emptyList()
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = getDependencies()

    override fun initialize(context: Context) {
        setupSdk(context)
    }

    override fun create(context: Context) = initialize(context)

    fun setupSdk(context: Context) {
        // This names the interface's default create explicitly. Here create calls initialize,
        // which calls setupSdk, so an unqualified create call would recurse without end.
        super<JsInterfaceComponent>.create(context)

        // The cast throws ClassCastException if applicationContext is not an Application.
        val application = context.applicationContext as Application
        SdkCore.application = application
        application.registerActivityLifecycleCallbacks(ActivityLifecycleTracker)
        application.registerActivityLifecycleCallbacks(ActivityLifecycleStateMonitor)

        ApiHostRegistry.apply {
            register(ApiEnvironment.COMMON, MsdkConfig())
            registerProduction(ApiEnvironment.MSHOP, DomainHost("store.example", "store-alt.example", false))
            register(
                ApiEnvironment.PUSH,
                HostConfig("test-push.example", productionHost = DomainHost("push.example", useEnvPrefix = false)),
            )
        }
    }
}
