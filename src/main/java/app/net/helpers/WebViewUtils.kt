/*
 * WebView helpers for loading a URL after resolving it through UrlResolver, toggling zoom, and
 * URL-encoding a form map. WebViewUtils forwards to the same extensions.
 */
package app.net.helpers

import android.webkit.WebView
import app.callback.Result2
import app.network.UrlResolver
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * On Success the resolved URL is loaded, and on Failure the original URL is loaded. Either way,
 * the resolver's result is returned to the caller.
 */
suspend fun WebView.loadResolvedUrl(url: String): Result2<String> {
    val result = UrlResolver.resolve(url)
    if (result is Result2.Success) loadUrl(result.data!!)
    if (result is Result2.Failure) {
        loadUrl(url)
    }
    return result
}

fun WebView.setZoomEnabled(enabled: Boolean) =
    settings.run {
        // Zoom support and the built-in controls are switched together.
        setSupportZoom(enabled); setBuiltInZoomControls(enabled)
    }

/**
 * Inside with, this is the charset name "UTF-8", used for keys and values alike. URLEncoder turns
 * spaces into '+', so {"a b" to "c&d"} gives "a+b=c%26d". The catch returns "" for the whole map.
 */
fun Map<String, String>.encodeForm() = with(Charsets.UTF_8.name()) {
    try {
        entries.joinToString(separator = "&") {
            URLEncoder.encode(it.key, this) + "=" + URLEncoder.encode(
                it.value, this
            )
        }
    } catch (_: UnsupportedEncodingException) {
        ""
    }
}

/** The helpers above for callers that name them through WebViewUtils. */
object WebViewUtils {
    fun setZoomEnabled(webView: WebView, enabled: Boolean) = webView.setZoomEnabled(enabled)

    suspend fun loadResolvedUrl(webView: WebView, url: String) = webView.loadResolvedUrl(url)

    fun encodeForm(form: Map<String, String>) = form.encodeForm()
}
