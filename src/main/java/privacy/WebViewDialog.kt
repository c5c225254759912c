/*
 * Shows a titled dialog that loads a URL in an embedded web view, with a close control. Android
 * calls onCreate during the first show(), so the layout and web view already exist when show()
 * applies the shared window settings.
 */
package privacy

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import app.dialog.BaseDialog
import app.net.helpers.WebViewUtils
import app.net.helpers.setupKeyboardInsets
import com.ixtefen.sdk.android.webview.InternalWebView
import privacy.ui.PrivacyPolicyDetailDialogBinding
import privacy.window.WindowHelper

internal class WebViewDialog(
    private val activity: Activity,
    private val title: String,
    private val url: String,
) : BaseDialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = PrivacyPolicyDetailDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.closeLayout.setOnClickListener { dismiss() }
        binding.titleView.text = title
        // The web view fills its wrapper, has zoom turned off and gets keyboard insets from the
        // dialog window before the URL loads.
        val webView = InternalWebView(activity).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            WebViewUtils.setZoomEnabled(this, false)
        }
        window?.setupKeyboardInsets(webView)
        binding.webviewWrapper.clipToOutline = true
        binding.webviewWrapper.addView(webView)
        webView.loadUrl(url)
    }

    override fun show() {
        super.show()
        WindowHelper.apply(this, activity)
    }
}
