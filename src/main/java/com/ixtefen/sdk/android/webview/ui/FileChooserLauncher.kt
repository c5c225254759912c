/*
 * Launches a file-picking Intent once and turns its result into the Uri array that a WebView file
 * chooser expects. Construction registers a launcher with the activity's result registry, using
 * this object as the callback. launch starts the Intent, and onActivityResult unregisters the
 * launcher before handing the picked Uris, or null, to the handler.
 */
package com.ixtefen.sdk.android.webview.ui

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts

import com.ixtefen.sdk.android.ui.ActivityResultCallerCompat

/**
 * Open a file chooser and forward the result to `resultHandler`
 */
class FileChooserLauncher(
    activity: WebViewActivity,
    private val intent: Intent,
    private val resultHandler: (Array<Uri>?) -> Unit
) : ActivityResultCallback<ActivityResult> {

    private val realLauncher = ActivityResultCallerCompat(activity)
        .registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            activity.activityResultRegistry,
            this
        )

    /**
     * Launch the file chooser
     */
    fun launch() {
        realLauncher.launch(intent)
    }

    private fun emptyURIs(): Array<Uri> = arrayOf(Uri.EMPTY)

    override fun onActivityResult(result: ActivityResult) {
        // Unregistering first releases the registry entry, so each instance serves a single
        // result.
        realLauncher.unregister()

        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            if (data == null) {
                // An OK result with no data Intent, or with neither clip data nor a data Uri,
                // yields a one-element array holding Uri.EMPTY instead of null.
                resultHandler(emptyURIs())
            } else {
                // Handles both multiple selection (clipData) and single selection (data)
                (data.clipData?.getAllUris()?.toTypedArray() ?: data.data?.let { arrayOf(it) })
                    ?.let(resultHandler)
                    ?: emptyURIs().let(resultHandler)
            }
        } else {
            // Any non-OK result, such as a cancel, gives null.
            resultHandler(null)
        }
    }
}

/**
 * Builds one entry per clip item, in item order.
 */
private fun ClipData.getAllUris() = List(itemCount) { getItemAt(it).uri }
