package app.net.helpers

import android.app.Activity
import android.app.Fragment

// android.app.Fragment
@Suppress("DEPRECATION")
internal inline fun Fragment.removeFragment() {
    // A fragment that is not added is left alone.
    if (!isAdded) return
    fragmentManager
        .beginTransaction()
        .remove(this)
        .commitAllowingStateLoss()
}

/**
 * Adds a headless fragment to the activity, without a container, so it has no view.
 */
@Suppress("DEPRECATION")
internal fun watch(activity: Activity, fragment: Fragment) {
    activity.fragmentManager
        .beginTransaction()
        .add(fragment, null)
        .commitAllowingStateLoss()
}
