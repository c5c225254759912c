/*
 * Registers activity-result launchers against the registry of an activity, or of a fragment's host
 * activity, rather than the caller's own registry. Each registration takes a fresh key from a
 * counter shared by all instances. The callback unregisters its launcher after the first result,
 * so each launcher delivers a single result.
 */
package com.ixtefen.sdk.android.ui

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.Fragment
import java.util.concurrent.atomic.AtomicInteger

class ActivityResultCallerCompat(
    private val registryOwnerProvider: () -> ActivityResultRegistryOwner
) : ActivityResultCaller {
  constructor(activity: ComponentActivity) : this({ activity })
  /**
   * The provider runs on every registration, so requireActivity throws if the fragment is not
   * attached at that moment.
   */
  constructor(fragment: Fragment) : this({ fragment.requireActivity() })

  companion object {
    /**
     * Gives each registration from any instance its own registry key: "msdk_activity_rq#0", then
     * "#1", and so on.
     */
    private val nextLocalRequestCode = AtomicInteger()
  }

  override fun <I, O> registerForActivityResult(
      contract: ActivityResultContract<I, O>,
      callback: ActivityResultCallback<O>
  ): ActivityResultLauncher<I> {
    val owner = registryOwnerProvider()
    val registry = owner.activityResultRegistry
    return registerForActivityResult(contract, registry, callback)
  }

  override fun <I, O> registerForActivityResult(
      contract: ActivityResultContract<I, O>,
      registry: ActivityResultRegistry,
      callback: ActivityResultCallback<O>
  ): ActivityResultLauncher<I> {
    // The result lambda is built before register returns the launcher, so it reaches the launcher
    // through this holder.
    val launcherHolder = LauncherHolder<I>()
    val launcher =
        registry.register(
            "msdk_activity_rq#${nextLocalRequestCode.getAndIncrement()}", contract) {
          callback.onActivityResult(it)
          // one-shot launcher: release it after the first result
          launcherHolder.launcher?.unregister()
          launcherHolder.launcher = null
        }
    // This is filled in before the launcher is handed out and launched, so the callback finds it
    // set when the first result arrives.
    launcherHolder.launcher = launcher
    return launcher
  }

  private class LauncherHolder<I> {
    var launcher: ActivityResultLauncher<I>? = null
  }
}
