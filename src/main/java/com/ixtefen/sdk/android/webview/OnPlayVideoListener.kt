package com.ixtefen.sdk.android.webview

/**
 * All methods default to no-ops, so implementers override only what they need.
 */
interface OnPlayVideoListener {
    fun onEnterFullscreen() {}
    fun onExitFullscreen() {}
    fun videoPlayCompleted(controller: VideoPlayController) {}
}
