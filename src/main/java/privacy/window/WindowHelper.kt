package privacy.window

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup

/**
 * Lays a privacy dialog's window over the activity: a clear background, so the layout's own
 * rounded panel shows, and wrapped to its content.
 */
internal object WindowHelper {
    fun apply(dialog: Dialog, activity: Activity) {
        val window = dialog.window ?: return
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.setOwnerActivity(activity)
    }
}
