package com.ixtefen.sdk.android.webview

import android.webkit.WebView
import com.ixtefen.sdk.android.webview.UrlOverrideCallback as WebViewUrlCallback

import com.ixtefen.sdk.android.webview.ui.WebViewActivity

/**
 * 用于 WebView 加载 URL 的外部回调。
 *
 * 此回调在 WebView 加载 URL 时触发，允许开发者处理外部链接。
 * 使用该回调可以确定是否应该允许加载请求的 URL。
 */
class WebViewExternalUrlCallback : WebViewUrlCallback {

    /**
     * 在 WebView 加载 URL 之前触发的回调方法。
     *
     * @param view WebView 实例。
     * @param url 要加载的服务 URL。
     * @return 如果应阻止加载请求的 URL，则返回 `true`；否则返回 `false`。
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        val context = view.context
        return WebViewActivity.start(context, url)
    }
}
