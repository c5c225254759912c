package app.webview

/**
 * Told when a web view's video enters fullscreen (system bars hidden) and leaves it.
 */
interface VideoListener {
    fun onApplied() {}

    fun onRestored() {}
}
