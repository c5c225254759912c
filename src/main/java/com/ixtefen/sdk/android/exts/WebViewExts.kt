package com.ixtefen.sdk.android.exts

import android.webkit.WebView
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.http.HttpClientManager

// Loads the host-switched url, or the original url if switching fails.
suspend fun WebView.loadUrlWithAutoSwitch(url: String): Result<String> {
    val result = HttpClientManager.autoSwitchHost(url)
    when (result) {
        is Result.Success -> this.loadUrl(result.data)
        is Result.Failure -> this.loadUrl(url)
    }
    // Callers get the switch result, so a Failure is returned even though the original url was
    // loaded.
    return result
}
