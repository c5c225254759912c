/*
 * Ties blocks to the end of an activity in three ways: a lifecycle observer on a
 * ComponentActivity, a DestroyRegistration that can be switched off on any lifecycle owner, and
 * application-wide activity callbacks for a plain Activity. launchForResult returns a Result2
 * failure instead of an exception when the launch target is missing. The top-level functions at
 * the end give share handlers that same launch under other names.
 */
package app.net.helpers

import activity.DestroyNotifier
import activity.DestroyRegistration
import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.callback.Result2
import msdk.ErrorCodes

/**
 * Runs blocks on an activity's back press or destruction; launches result intents without throwing.
 */
object DestroyWatcher {

    /** The callback is enabled at once; remove() takes it off again. */
    fun watchBackPress(activity: ComponentActivity, block: () -> Unit): OnBackPressedCallback =
        activity.onBackPressedDispatcher.addCallback(activity) { block() }

    /**
     * The block runs once, because the observer takes itself off before calling it and no later
     * lifecycle event can reach it.
     */
    fun watchDestroy(activity: ComponentActivity, block: () -> Unit) {
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                owner.lifecycle.removeObserver(this)
                block()
            }
        })
    }

    /** block runs on destruction only while the returned registration is active. */
    fun watch(notifier: DestroyNotifier, active: Boolean, block: () -> Unit): DestroyRegistration =
        DestroyRegistration(active, block).also(notifier.lifecycle::addObserver)

    /**
     * These callbacks are registered on the application, so they hear every activity's
     * destruction. The watched one is picked out by identity, and another instance of the same
     * class does not trigger block.
     */
    fun watch(activity: Activity, block: () -> Unit) {
        activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityDestroyed(destroyed: Activity) {
                if (destroyed === activity) {
                    // Unregistered first so that the application drops this callback, and with it
                    // the activity reference it holds.
                    activity.application.unregisterActivityLifecycleCallbacks(this)
                    block()
                }
            }

            // The other callbacks are required by the interface and do nothing.
            override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}
        })
    }

    /**
     * Success means the intent was launched; a missing target gives a failure.
     */
    fun launchForResult(launcher: ActivityResultLauncher<Intent>, intent: Intent): Result2<Unit?> {
        // Only a missing target is caught; any other exception from launch reaches the caller.
        return try {
            launcher.launch(intent)
            Result2.Success(null)
        } catch (e: ActivityNotFoundException) {
            Result2.Failure(ErrorCodes.UNKNOWN_ERROR.withCause(e))
        }
    }
}

/** The launch forms the share handlers call; each goes through DestroyWatcher.launchForResult. */
fun launchForResult(launcher: ActivityResultLauncher<Intent>, intent: Intent): Result2<Unit?> =
    DestroyWatcher.launchForResult(launcher, intent)

/**
 * JvmName keeps this extension apart from the top-level launchForResult, whose JVM signature would
 * otherwise be the same, since the receiver compiles to the first parameter.
 */
@JvmName("launchWith")
fun ActivityResultLauncher<Intent>.launchForResult(intent: Intent): Result2<Unit?> =
    DestroyWatcher.launchForResult(this, intent)

fun ActivityResultLauncher<Intent>.launchIntent(intent: Intent): Result2<Unit?> =
    DestroyWatcher.launchForResult(this, intent)
