/*
 * Adds chainable helpers to dialogs: one removes the dim behind the window, the other shows the
 * dialog only while its host activity is alive.
 */
package com.ixtefen.sdk.android.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.WindowManager
import androidx.annotation.StyleRes
import com.ixtefen.sdk.android.exts.whenDestroy

abstract class BaseDialog @JvmOverloads constructor(
    context: Context,
    @StyleRes themeResId: Int = 0,
) : Dialog(context, themeResId) {

    fun disableDimBackground(): BaseDialog {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        return this
    }

    fun showSafely(): BaseDialog {
        context.apply {
            if (this is Activity) {
                // A finishing or destroyed activity gets no dialog, and the dialog is returned
                // unshown.
                if (isFinishing || isDestroyed) {
                    return@showSafely this@BaseDialog
                }
                whenDestroy { dismiss() }
            }
        }
        show()
        return this
    }
}
