package app.dialog

import android.app.Dialog
import android.content.Context

/**
 * The base dialog. Show it with [showSafely], which skips finishing or destroyed activities.
 * */
abstract class BaseDialog @JvmOverloads constructor(
    context: Context,
    themeResId: Int = 0
) : Dialog(context, themeResId) {
    /**
     * Returns this for chaining even when the dialog was not shown because its activity is
     * finishing.
     */
    fun showSafely(): BaseDialog {
        showDialogSafely(this)
        return this
    }
}
