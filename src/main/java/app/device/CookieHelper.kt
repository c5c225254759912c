/*
 * Wraps the WebView CookieManager so that each cookie call does nothing when no manager can be
 * obtained.
 */
package app.device

import android.webkit.CookieManager
import android.webkit.WebView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

object CookieHelper : DefaultLifecycleObserver {

    // Looked up on every access; getInstance() can throw when the WebView provider is unavailable.
    private val cookieManager: CookieManager?
        get() = try {
            CookieManager.getInstance()
        } catch (e: Exception) {
            null
        }

    fun isAvailable(): Boolean = cookieManager != null

    fun setAcceptCookies(accept: Boolean) {
        cookieManager?.setAcceptCookie(accept)
    }

    fun setThirdPartyCookiesAccepted(webView: WebView, accepted: Boolean) {
        cookieManager?.setAcceptThirdPartyCookies(webView, accepted)
    }

    fun clearCookies() {
        // A null callback means the caller is not told when removal completes.
        cookieManager?.removeAllCookies(null)
    }

    fun flushCookies() {
        cookieManager?.flush()
    }

    /**
     * Flushes on every resume so that pending cookies are written to persistent storage; it acts
     * only once registered on a lifecycle.
     */
    class CookieLifecycleObserver : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            flushCookies()
        }
    }
}
