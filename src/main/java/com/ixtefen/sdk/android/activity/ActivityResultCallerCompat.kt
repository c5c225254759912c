/*
 * Registers activity-result contracts with the registry of an owner that is looked up at call
 * time: either a ComponentActivity or a Fragment's host activity. Each registration gets a new key
 * from a counter shared by all instances. Each launcher unregisters itself after it delivers its
 * first result, so it serves one result.
 */
package com.ixtefen.sdk.android.activity

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.Fragment
import java.util.concurrent.atomic.AtomicInteger

internal class ActivityResultCallerCompat(
    private val registryOwnerProvider: () -> ActivityResultRegistryOwner
) : ActivityResultCaller {
    constructor(activity: ComponentActivity) : this({ activity })
    /**
     * requireActivity runs only when a registration happens, so the fragment must be attached at
     * that point.
     */
    constructor(fragment: Fragment) : this({ fragment.requireActivity() })

    companion object {
        /**
         * Gives each registration from any instance its own key, e.g. "msdk_activity_rq#0", then "#1".
         */
        private val nextLocalRequestCode = AtomicInteger()
    }

    override fun <I, O> registerForActivityResult(
        contract: ActivityResultContract<I, O>,
        callback: ActivityResultCallback<O>
    ): ActivityResultLauncher<I> {
        // The owner is looked up on each call, not in the constructor, so it is read when the
        // registration happens.
        val registry = registryOwnerProvider().activityResultRegistry
        return registerForActivityResult(contract, registry, callback)
    }

    override fun <I, O> registerForActivityResult(
        contract: ActivityResultContract<I, O>,
        registry: ActivityResultRegistry,
        callback: ActivityResultCallback<O>
    ): ActivityResultLauncher<I> {
        val launcherHolder = LauncherHolder<I>()
        val launcher = registry.register(
            "msdk_activity_rq#${nextLocalRequestCode.getAndIncrement()}",
            contract,
        ) {
            callback.onActivityResult(it)
            // The holder is needed because this lambda is built before register returns the
            // launcher it has to unregister.
            launcherHolder.launcher?.unregister()
            launcherHolder.launcher = null
        }
        launcherHolder.launcher = launcher
        return launcher
    }

    private class LauncherHolder<I> {
        var launcher: ActivityResultLauncher<I>? = null
    }
}
