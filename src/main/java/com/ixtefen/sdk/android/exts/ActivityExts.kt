package com.ixtefen.sdk.android.exts

import android.app.Activity
import android.app.Fragment
import android.content.BroadcastReceiver
import android.content.Intent
import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.FragmentActivity
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.lifecycle.ActivityLifecycleCompat
import com.ixtefen.sdk.android.lifecycle.ActivityLifecycleObserver
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.PermissionRequest
import com.ixtefen.sdk.android.model.PermissionResult
import com.ixtefen.sdk.android.model.PlatformError
import com.ixtefen.sdk.android.ui.ActivityResultCallbackRegistry
import com.ixtefen.sdk.android.utils.PackageManagerUtils
import com.ixtefen.sdk.android.utils.PermissionsRequester

/**
 * Gets the key for the activity.
 *
 * @return The activity key string.
 */
internal val Activity.key: String
    get() = "${this::class.qualifiedName ?: ""}:${hashCode()}"

/**
 * Anonymous and local classes have no qualified name, so the result is an empty string for them.
 */
internal val Activity.name: String
    get() = this::class.qualifiedName ?: ""

/**
 * Convenience method to add a specified fragment.
 */
internal fun Activity.addFragment(fragment: Fragment, tag: String? = null) {
    // The fragment is added without a container, so it has no view. State-loss commits do not
    // throw after onSaveInstanceState, but the add can be lost if the activity is later recreated.
    fragmentManager
        .beginTransaction()
        .add(fragment, tag)
        .commitAllowingStateLoss()
}

/**
 * Convenience method to add a specified fragment.
 */
internal fun FragmentActivity.addFragment(fragment: androidx.fragment.app.Fragment, tag: String? = null) {
    supportFragmentManager
        .beginTransaction()
        .add(fragment, tag)
        .commitAllowingStateLoss()
}

/**
 * Replaces whatever fragment currently occupies the container. The default container is the
 * activity's root content view.
 */
internal fun FragmentActivity.showFragment(
    fragment: androidx.fragment.app.Fragment,
    containerId: Int = android.R.id.content,
    tag: String? = null,
) {
    supportFragmentManager
        .beginTransaction()
        .replace(containerId, fragment, tag)
        .commitAllowingStateLoss()
}

/**
 * Registers a callback that will be invoked when the activity is destroyed.
 */
internal fun Activity.whenDestroy(block: () -> Unit) =
    ActivityLifecycleCompat.observeActivityLifecycle(this, object : ActivityLifecycleObserver {
        // Runs the block with no arguments; the activity passed in is not forwarded to it.
        override fun onActivityDestroyed(activity: Activity) {
            block()
        }
    })

/**
 * Starts an activity for result and registers the callback to handle the result.
 *
 * @param intent The intent to start the activity.
 * @param callback The callback to handle the activity result.
 * @return `true` if the activity was started successfully, otherwise `false`.
 */
internal fun Activity.startForActivityResult(
    intent: Intent,
    callback: ActivityResultCallback<ActivityResult>
): Boolean {
    // The callback is registered before the start so it is already in place when a result comes
    // back. The Boolean returned comes only from startActivitySafely.
    ActivityResultCallbackRegistry.register(this, intent, callback)
    return startActivitySafely(intent)
}

/**
 * Acts like the [Activity.setResult] and [Activity.finish] methods.
 *
 * @param result The result code and data when the activity is finished.
 */
internal fun Activity.finishWithActivityResult(result: ActivityResult) {
    // The result is stored before finish() so it is already held when the activity goes away.
    ActivityResultCallbackRegistry.setResult(this, result)
    finish()
}

/**
 * Registers an AndroidX [ActivityResultLauncher] for activity result
 * with StartActivityForResult contract.
 *
 * @param callback The callback to handle the activity result.
 * @return The [ActivityResultLauncher] for launching the activity.
 */
internal fun ActivityResultCaller.registerForActivityResult(
    callback: ActivityResultCallback<ActivityResult>
): ActivityResultLauncher<Intent> =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult(), callback)

/**
 * Registers an [ActivityResultLauncher] for permissions requesting.
 *
 * @param rationaleRes The resource ID for the rationale message in the permission request.
 * @param callback The callback to handle the result of the permission request.
 */
internal fun Activity.requestForPermissions(
    rationaleRes: Int = 0,
    callback: ActivityResultCallback<List<PermissionResult>>
): ActivityResultLauncher<Array<String>> = object : ActivityResultLauncher<Array<String>>() {
    // A non-null value means a request is in flight. It is cleared only by unregister(), not when
    // the request completes.
    private var broadcastReceiver: BroadcastReceiver? = null

    // The options are ignored; the request goes through PermissionsRequester rather than an
    // activity result registry.
    override fun launch(permissions: Array<String>, options: ActivityOptionsCompat?) {
        // Further launches are dropped until unregister() has run, even after the first request
        // has finished.
        if (broadcastReceiver != null) return // prevent from launching again

        broadcastReceiver = PermissionsRequester.request(
            activity = this@requestForPermissions,
            request = PermissionRequest(
                permissions,
                rationaleRes = rationaleRes
            ),
            callback = callback
        )
    }

    // Cancels the pending request and clears the receiver so that launch() works again. Calling it
    // when nothing is pending does nothing.
    override fun unregister() {
        broadcastReceiver?.let {
            PermissionsRequester.cancelRequest(this@requestForPermissions, it)
            broadcastReceiver = null
        }
    }

    // Only returned to satisfy the launcher type; launch() never uses it.
    override fun getContract(): ActivityResultContract<Array<String>, *> =
        ActivityResultContracts.RequestMultiplePermissions()
}

/**
 * Registers an AndroidX [ActivityResultLauncher] for a single permission requesting.
 */
fun ActivityResultCaller.registerForPermission(
    callback: ActivityResultCallback<Boolean>
): ActivityResultLauncher<String> =
    registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
        callback
    )

/**
 * Registers an AndroidX [ActivityResultLauncher] for multiple permissions requesting.
 */
fun ActivityResultCaller.registerForPermissions(
    callback: ActivityResultCallback<Map<String, @JvmSuppressWildcards Boolean>>
): ActivityResultLauncher<Array<String>> =
    registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
        callback
    )

/**
 * Launches the given intent safely to handle activity start errors.
 *
 * @param intent The intent to launch the activity.
 * @return A [Result] object containing the success or failure information.
 */
fun ActivityResultLauncher<Intent>.launchSafely(intent: Intent): Result<String> {
    // When the intent fails the check, nothing is launched and a failure is returned instead of
    // the launch being attempted.
    return if (PackageManagerUtils.isIntentValid(intent)) {
        launch(intent)
        Result.SUCCESS
    } else {
        Result.Failure(PlatformError.CANNOT_START_ACTIVITY)
    }
}

/**
 * Registers the given [block] callback when the back-pressed event received.
 *
 * @param enable Indicates the callback should be enabled initially.
 * @param block The callback will be called.
 * @return The registered callback instance which can be enabled/disabled later.
 */
fun OnBackPressedDispatcherOwner.onBackPressed(
    enable: Boolean = true,
    block: OnBackPressedCallback.() -> Unit
): OnBackPressedCallback {
    // The block runs with the callback as its receiver, so it can set isEnabled = false to let
    // later back presses pass through.
    return object : OnBackPressedCallback(enable) {
        override fun handleOnBackPressed() {
            block()
        }
    }.also {
        // Registering with the owner ties the callback to the owner's lifecycle, so the dispatcher
        // drops it when the owner is destroyed.
        onBackPressedDispatcher.addCallback(owner = this, onBackPressedCallback = it)
    }
}

/**
 * Casts the current activity instance to the specified type [T].
 *
 * @return The casted activity instance as a SUCCESS Result, or a FAILURE Result if the cast is not possible.
 */
inline fun <reified T : Activity> Activity.asActivity(): Result<T> {
    // The type check works at runtime only because T is reified. The failure message names both
    // the actual class and the required class.
    return if (this !is T) {
        Result.Failure(
            CommonError.UNSUPPORTED_OPERATION.withCauseMessage(
                "The activity ${this::class.qualifiedName} must be inherited from ${T::class.qualifiedName}"
            )
        )
    } else {
        Result.Success(this)
    }
}
