/*
 * Shows a dialog only while its host activity is alive, and ties each shown dialog to that
 * activity's lifecycle so it gets dismissed when the activity is destroyed.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import app.lifecycle.lifecycleOwner
import app.net.helpers.DestroyWatcher

internal fun findActivity(dialog: Dialog): Activity?  {
    dialog.ownerActivity?.let { return it }
    // Walk up the wrapped contexts until an Activity is found
    var context: Context? = dialog.context
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        context = context.baseContext
    }
    return null
}

internal fun showDialogSafely(dialog: Dialog) {
    val activity = findActivity(dialog)
    if (activity != null) {
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        // Once the host activity is destroyed, the dialog is dismissed so it does not outlive its
        // window; with no activity found, it is shown without this watcher.
        DestroyWatcher.watch(activity.lifecycleOwner, true) {
            dialog.dismissDialog()
        }
    }
    dialog.show()
}

private fun Dialog.dismissDialog() {
    dismiss()
    // A LifecycleDialog reaches DESTROYED here, since its own callbacks stop at ON_STOP.
    if (this is LifecycleDialog) {
        dispatchDestroy()
    }
}
