package app.navbar

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import app.webview.binding.VerticalNavigationBarBinding

/**
 * Wraps the view binding for the vertical compact navigation bar layout
 * [VerticalNavigationBarBinding] and exposes its views by name.
 */
internal class CompactNavigationBarView(
    activity: Activity,
    parent: ViewGroup,
) : NavigationBarViews {

    /**
     * The binding is inflated into parent once, at construction; each property below keeps the
     * view captured then.
     */
    private val binding: VerticalNavigationBarBinding =
        VerticalNavigationBarBinding.inflate(activity.layoutInflater, parent)

    /**
     * Same NavigationBarViews contract as the horizontal bar, backed by the vertical layout.
     */
    override val navigationBar: View = binding.navigationBar

    override val browserButton: View = binding.btnBrowser

    override val backButton: View = binding.btnBack

    override val forwardButton: View = binding.btnForward

    override val closeButton: View = binding.btnClose

    override val refreshButton: View = binding.btnRefresh
}
