package app.net.helpers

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
