/*
 * Shows the game's registration web page in a WebView dialog, passing the active access token,
 * region, app id and server locale as query parameters. A JS interface built from the game and
 * user requirements and the result callback is added to the bridge registry before the superclass
 * sets up the WebView. That interface is removed again on dismiss. Any link the page navigates to
 * opens in the external browser. Cancelling reports a success result that marks the form as
 * displayed.
 */
package com.ixtefen.sdk.android.registration.form.ui

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.openExternalBrowser
import com.ixtefen.sdk.android.exts.toUrlParams
import jsbridge.JsBridgeRegistry
import com.ixtefen.sdk.android.login.getActiveToken
import com.ixtefen.sdk.android.registration.form.api.GameRequirementResponse
import com.ixtefen.sdk.android.registration.form.api.UserRequirementResponse
import com.ixtefen.sdk.android.registration.form.jsInterface.RegistrationFormJsInterface
import com.ixtefen.sdk.android.registration.form.model.RegistrationFormResult
import com.ixtefen.sdk.android.utils.LocaleUtils
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.ixtefen.sdk.android.webview.BaseWebDialog
import com.ixtefen.sdk.android.webview.WebViewUrlCallback
import java.util.Locale

internal class RegistrationFormWebDialog constructor(
  private val activity: Activity,
  private val region: String,
  private val locale: Locale,
  private val gameRequirement: GameRequirementResponse,
  private val userRequirement: UserRequirementResponse,
  private val callback: Callback<RegistrationFormResult>
) : BaseWebDialog(activity), WebViewUrlCallback {

  private val provider = JsBridgeRegistry.JsInterfaceProvider { webView ->
    listOf(RegistrationFormJsInterface(webView, gameRequirement, userRequirement, callback))
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Tapping outside and back-press cancellation are both allowed only when the game requirement
    // is skippable.
    setCanceledOnTouchOutside(gameRequirement.isSkippable)
    setCancelable(gameRequirement.isSkippable)
    setOnCancelListener {
      onCancel()
    }
  }

  override fun setupWebView() {
    JsBridgeRegistry.addProviders(provider)
    super.setupWebView()
  }

  override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
    // Every navigation goes to the external browser, and returning true keeps the WebView on the
    // current page.
    activity.openExternalBrowser(url)
    return true
  }

  override fun show() {
    super.show()
    // Without an active token, the page is loaded with an empty access_token value.
    val token = getActiveToken()?.accessToken ?: ""
    val params = mapOf(
      "access_token" to token,
      "region" to region,
      "app_id" to MetaDataProvider.getAppId(),
      "locale" to LocaleUtils.getLocaleStringForServer(locale)
    )
    webView.setUrlCallback(this)
    webView.loadUrl("${gameRequirement.webUrl}?${params.toUrlParams()}")
  }

  private fun onCancel() {
    // The skip and identification flags come from the user requirement as it was when the dialog
    // was built.
    val result = RegistrationFormResult(
      /* gameRequirement = */ gameRequirement,
      /* hasUserSkipped = */ userRequirement.hasSkipped,
      /* hasUserIdentified = */ userRequirement.hasIdentified,
      /* wasFormDisplayed = */ true
    )
    callback.onResult(Result.Success(result))
  }

  override fun dismiss() {
    super.dismiss()
    // This removes the provider added in setupWebView, so the registry no longer holds this
    // dialog's interface and callback.
    JsBridgeRegistry.removeProvider(provider)
  }
}
