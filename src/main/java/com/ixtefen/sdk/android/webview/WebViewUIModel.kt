package com.ixtefen.sdk.android.webview

import android.view.View
import android.widget.ProgressBar
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

/**
 * Containing all views' references that affect the state of the web page
 * e.g. go back, refresh, etc
 */
@JacocoExcludeGenerated
class WebViewUIModel(
    var goBackButton: View? = null,
    var goForwardButton: View? = null,
    var refreshButton: View? = null,
    var progressBar: ProgressBar? = null
)
