/*
 * Receives LogMessage entries; as a fun interface it accepts a lambda.
 */
package com.ixtefen.sdk.android.webview.manager

import com.ixtefen.sdk.android.model.LogMessage

fun interface LogListener {
    fun onLog(message: LogMessage)
}
