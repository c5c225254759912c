package com.ixtefen.sdk.android.webview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import android.webkit.WebView

import com.ixtefen.sdk.android.exts.startActivitySafely
import com.ixtefen.sdk.android.webview.UrlOverrideCallback as WebViewUrlCallback

import java.net.URL

/**
 * 用于处理 WebView 加载 URL 的外部回调。
 *
 * WebViewUrlLoader 继承自 [WebViewUrlCallback]，可以对不同类型的 URL 进行处理和拦截。
 *
 */
open class WebViewUrlLoader : WebViewUrlCallback {

    private var externalUrlCallback: WebViewUrlCallback? = null

    /**
     * 设置外部 URL 回调
     *
     * @param callback 外部 URL 回调接口的实例
     * @return 返回当前的 WebViewUrlLoader 实例，用于链式调用
     */
    fun setExternalUrlCallback(callback: WebViewUrlCallback): WebViewUrlLoader {
        this.externalUrlCallback = callback
        return this
    }

    /**
     * 判断给定的 URL 是否为 Play Store 地址
     *
     * @param urlString 要判断的 URL 字符串
     * @return 如果是 Play Store 地址则返回 true，否则返回 false
     */
    private fun isPlayStoreAddress(urlString: String): Boolean {
        return runCatching {
            URL(urlString).run {
                host.equals("play.google.com", true) && path.equals("/store/apps/details", true)
            }
        }.getOrDefault(false)
    }

    /**
     * 尝试打开 Play Store，根据提供的 URL 中的应用程序 ID。
     *
     * @param context 上下文
     * @param url    URL 字符串
     * @return 如果成功打开 Play Store，则返回 true；否则返回 false
     */
    private fun openPlayStore(context: Context, url: String): Boolean {
        return runCatching {
            Uri.parse(url).getQueryParameter("id")
        }.getOrDefault("")?.takeIf { it.isNotEmpty() }?.let { packageName ->
            Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=$packageName"))
                .run {
                    context.startActivitySafely(this)
                }
        } ?: false
    }

    /**
     * 在WebView加载URL之前调用该方法，根据URL的不同进行相应的处理。
     *
     * @param view WebView实例
     * @param url  加载的URL
     * @return 返回指示是否覆盖URL加载的布尔值，如果返回true则表示已经处理了URL的加载，系统不再进行后续处理，
     *        如果返回false则表示系统将会按照默认行为加载URL。
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        val context = view.context
        if (URLUtil.isNetworkUrl(url)) {
            if (isPlayStoreAddress(url)) {
                // 若能处理好 Play Store 则直接返回
                if (openPlayStore(context, url)) return true
            }
            // 走外部回调决定行为
            return externalUrlCallback?.shouldOverrideUrlLoading(view, url) ?: super.shouldOverrideUrlLoading(view, url)
        } else if (url.startsWith("intent://", true)) {
            // 处理 Intent 兼容
            kotlin.runCatching {
                Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            }.getOrNull()?.let { intent ->
                // 能解析出 Intent 则直接交给系统处理
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                return context.startActivitySafely(intent)
            }
            // 走默认行为
            return super.shouldOverrideUrlLoading(view, url)
        } else {
            return Intent(Intent.ACTION_VIEW).setData(Uri.parse(url))
                .run {
                    context.startActivitySafely(this)
                }
        }
    }
}
