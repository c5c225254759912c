/*
 * Creates InternalWebView instances for one activity and keeps them in a concurrent map keyed by
 * numeric id. Each view also carries its id as a view tag, so a bare WebView from a callback can
 * be mapped back to its id.
 */
package app.webview2

import android.app.Activity
import android.webkit.WebView
import com.ixtefen.sdk.android.webview.InternalWebView
import com.ixtefen.sdk.android.webview.ui.R
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class WebViewFactory(private val activity: Activity) {

    /**
     * The first id handed out is 1, because incrementAndGet returns the new value. That leaves -1
     * from getId free to mean "untagged".
     */
    private val idCounter = AtomicInteger(0)
    private val webViews = ConcurrentHashMap<Int, InternalWebView>()

    fun register(id: Int, webView: InternalWebView) {
        webView.setTag(R.id.tag_id, id)
        webViews[id] = webView
    }

    fun create(): InternalWebView {
        val webView = InternalWebView(activity)
        register(nextId(), webView)
        return webView
    }

    fun destroyAll() {
        // Destroys the views from a copied list and then clears the map.
        getAll().forEach { it.destroy() }
        webViews.clear()
    }

    fun destroy(id: Int) {
        webViews.remove(id)?.destroy()
    }

    /**
     * Also called on its own to reserve an id for a view that is registered later.
     */
    fun nextId(): Int {
        return idCounter.incrementAndGet()
    }

    fun getAll(): List<InternalWebView> {
        return webViews.values.toList()
    }

    fun getId(view: WebView): Int {
        // Returns -1 for views that were never registered here.
        return view.getTag(R.id.tag_id) as? Int ?: -1
    }

    fun get(id: Int): InternalWebView? {
        return webViews[id]
    }
}
