package app.navbar

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import app.webview.binding.HorizontalNavigationBarBinding

/**
 * Wraps the view binding for the horizontal navigation bar layout
 * [HorizontalNavigationBarBinding] and exposes its views by name.
 */
internal class NavigationBarView(
    activity: Activity,
    parent: ViewGroup,
) : NavigationBarViews {

    /**
     * The binding is inflated into parent once, at construction; the view properties below are
     * read from it once.
     */
    private val binding: HorizontalNavigationBarBinding =
        HorizontalNavigationBarBinding.inflate(activity.layoutInflater, parent)

    /**
     * Exposes the horizontal layout through NavigationBarViews, so callers can swap in the compact
     * layout.
     */
    override val navigationBar: View = binding.navigationBar

    override val browserButton: View = binding.btnBrowser

    override val backButton: View = binding.btnBack

    override val forwardButton: View = binding.btnForward

    override val closeButton: View = binding.btnClose

    override val refreshButton: View = binding.btnRefresh
}
