/*
 * Frame layout that, on hideIfNeeded, becomes GONE only when no child is visible, including when
 * it has no children.
 */
package com.ixtefen.sdk.android.webview.manager

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.children

class WebViewContainer(
    context: Context
) : FrameLayout(context) {

    fun hideIfNeeded() {
        if (children.any { it.visibility == View.VISIBLE }) {
            return
        }
        visibility = View.GONE
    }

}
