/*
 * Builds a fixed-size, non-cancelable loading dialog with a transparent window background. It is
 * shown through the safe-show path only when the caller asks for it and the SDK config flag is
 * enabled.
 */
package app.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.ViewGroup
import app.callback.SdkCore
import com.ixtefen.sdk.android.R
import com.ixtefen.sdk.android.databinding.LoadingDialogBinding
import util.DimensionConverter

class LoadingDialog constructor(context: Context) :
    BaseDialog(context, R.style.LoadingDialog) {

    private val binding = LoadingDialogBinding.inflate(layoutInflater)

    init {
        // With a transparent window background, only the inflated layout is visible and the
        // theme's default frame is not.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Width and height are both 84 dp converted to pixels with the application's display
        // metrics; at density 3.0, that is about 252 px.
        setContentView(
            binding.root,
            ViewGroup.LayoutParams(
                DimensionConverter.toInt(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        84F,
                        SdkCore.instance.application.resources.displayMetrics
                    )
                ),
                DimensionConverter.toInt(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        84F,
                        SdkCore.instance.application.resources.displayMetrics
                    )
                )
            )
        )

        // Back presses and outside taps cannot close it, so it must be dismissed in code.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    fun showIfNeeded(showLoading: Boolean): LoadingDialog {
        // When showLoading is set, the dialog is only shown if the config flag is enabled
        if (showLoading && SdkCore.configs.isEnabled) {
            showSafely()
        }
        return this
    }


}
