/*
 * Builds a fixed-size, non-cancelable loading dialog on a transparent window, shown only when the
 * SDK configuration enables the loading indicator.
 */
package com.ixtefen.sdk.android.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.R
import com.ixtefen.sdk.android.databinding.LoadingDialogBinding

class LoadingDialog(context: Context) :
    BaseDialog(context, R.style.LoadingDialog) {

    private val binding: LoadingDialogBinding =
        LoadingDialogBinding.inflate(layoutInflater)

    init {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // 84dp converted to pixels
        val size = (84 * MSDK.application.resources.displayMetrics.density + 0.5f).toInt()
        setContentView(binding.root, ViewGroup.LayoutParams(size, size))
        // Neither back press nor an outside touch closes it, so the calling code must dismiss it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun show() {
        if (MSDK.configs.loadingIndicatorEnable) {
            super.show()
        }
    }
}
