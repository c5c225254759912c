/*
 * Contract for checking Custom Tabs support and opening a URL in one.
 */
package com.ixtefen.sdk.android.webview.manager

import com.ixtefen.sdk.android.Result

interface ICustomTabs {
    fun supportCustomTabs(): Boolean
    fun openCustomTabs(url: String): Result<String?>
}
