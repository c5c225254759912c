package app.navbar

import android.view.View

/**
 * The views of a web view navigation bar, whichever layout holds them.
 */
interface NavigationBarViews {
    val navigationBar: View
    val browserButton: View
    val backButton: View
    val forwardButton: View
    val closeButton: View
    val refreshButton: View
}
