package registration

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.webkit.WebView
import app.callback.Result2
import app.device.BuildInfo
import app.device.LocaleUtils
import app.net.helpers.WebViewUtils
import app.net.helpers.openUrl
import registration.RegistrationFormCallback as RegistrationCallback
import auth.session.LoginSession
import com.ixtefen.sdk.android.registration.form.api.GameRequirementResponse
import com.ixtefen.sdk.android.registration.form.api.UserVerificationInfoResponse
import com.ixtefen.sdk.android.registration.form.jsInterface.RegistrationFormJsInterface
import com.ixtefen.sdk.android.webview.BaseWebViewDialog
import com.ixtefen.sdk.android.webview.InternalWebView
import jsbridge.JsBridgeRegistry
import webview.chooser.WebViewCloseOverlay
import java.util.Locale

/**
 * Dialog that shows the registration form in a WebView.
 * Results are delivered via the provided callback.
 */
internal class RegistrationFormDialog(
    private val activity: Activity,
    private val region: String,
    private val locale: Locale,
    private val gameRequirement: GameRequirementResponse,
    private val userVerificationInfo: UserVerificationInfoResponse,
    private val callback: RegistrationCallback
) : BaseWebViewDialog(activity) {

    // JS interface provider that injects RegistrationFormJsInterface
    private val jsInterfaceProvider = JsBridgeRegistry.JsInterfaceProvider { webView ->
        listOf(
            RegistrationFormJsInterface(
                webView = webView,
                gameRequirement = gameRequirement,
                region = region,
                callback = callback
            )
        )
    }

    /**
     * Reports the registration form state to the callback as a successful result.
     */
    private fun submitResult() {
        // The form state is always built as displayed, whichever path calls this.
        val registrationFormState = gameRequirement.toFormState(
            userVerificationInfo,
            hasWebInterface = true
        )

        callback.onResult(Result2.Success(registrationFormState))
    }

    private fun onCancel(di: DialogInterface) {
        // Cancelling reports the same successful form state as a normal submit, not a separate
        // cancel outcome.
        submitResult()
    }

    override fun dismiss() {
        // The registry is a shared global list, so without this removal the provider, and the
        // callback it holds, would stay registered after the dialog closes.
        super.dismiss()
        // Remove JS interface provider from registry
        JsBridgeRegistry.removeProvider(jsInterfaceProvider)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(false)
        // With cancelable false, back presses and outside touches do not cancel; onCancel runs
        // only when cancel() is called explicitly.
        setCancelable(false)
        setOnCancelListener(::onCancel)
    }

    override fun createDialogHandler(
        activity: Activity,
        webView: InternalWebView
    ): BaseWebViewDialog.DialogHandler {
        return WebViewCloseOverlay(activity, webView)
    }

    override fun show() {
        super.show()

        // Load the form URL with access_token in query params
        val accessToken = LoginSession.getLoginToken()?.accessToken ?: ""
        val params = mapOf(
            "access_token" to accessToken,
            "region" to region,
            "app_id" to BuildInfo.getAppId().toString(),
            "locale" to with(LocaleUtils) { locale.toStringCompat() }
        )
        // The encoded parameters follow a single '?' appended directly to webUrl.
        val fullUrl = "${gameRequirement.webUrl}?${WebViewUtils.encodeForm(params)}"
        webView.loadUrl(fullUrl)
    }

    override fun setupWebView() {
        // Register the JS interface provider before the base setup
        JsBridgeRegistry.addProviders(jsInterfaceProvider)
        // Each call adds another entry, and dismiss() removes only one, so this must run once per
        // dialog.
        super.setupWebView()
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Open the URL through the activity instead of loading it in this WebView
        activity.openUrl(url)
        // Returning true means this WebView never navigates itself; every link, including the
        // form's own navigation, goes to the activity.
        return true
    }
}
