/*
 * Opens the system document picker so the user can choose a guest backup file, then returns the
 * chosen URI or an error to a ResultCallback. launch starts this activity through
 * ActivityResultFinisher and routes its result to parseResult. onCreate starts the picker once,
 * and the picker's ActivityResult is passed straight back through resultDelegate. If the picker
 * cannot start, the result is RESULT_CANCELED with an MsdkError under RESULT_ERROR, which
 * parseResult reads back as the expected cancel error.
 */
package com.ixtefen.sdk.android.login.guest.backup

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatActivity
import app.callback.DebugHelper
import app.callback.Result2
import app.callback.ResultCallback
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult as FileChooserContract
import app.net.helpers.DestroyWatcher
import app.net.helpers.toResult
import msdk.ActivityErrors
import msdk.MsdkError
import app.result.ActivityResultFinisher

internal class FindBackGuestProxyActivity : AppCompatActivity() {
    private val resultDelegate = ActivityResultFinisher(this)
    /**
     * Registered at construction, before onCreate, because the Activity Result API requires
     * launchers to be registered that early.
     */
    private val resultLauncher =
        registerForActivityResult(FileChooserContract()) {
            resultDelegate.finishWithResult(it)
        }

    private fun createOpenDocumentIntent(): Intent {
        return Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            // Only files with a generic binary MIME type are offered.
            type = "application/octet-stream"
            putExtra(DocumentsContract.EXTRA_INITIAL_URI, buildInitialUri())
        }
    }

    // content URI of the backup folder on the primary external storage
    private fun buildInitialUri(): Uri =
        Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority("com.android.externalstorage.documents")
            .appendPath("document")
            .appendPath("primary:" + GuestLocalBackupEnvironment.getRelativeFilePath())
            .build()

    private fun returnError(error: MsdkError) {
        val result = ActivityResult(RESULT_CANCELED, Intent().putExtra("RESULT_ERROR", error))
        resultDelegate.finishWithResult(result)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If this activity is destroyed, the pending result is cancelled through resultDelegate.
        DestroyWatcher.watch(this) { resultDelegate.cancel() }

        // After recreation the picker is not relaunched, because the one started on first creation
        // still delivers its result to resultLauncher.
        if (savedInstanceState == null) {
            try {
                resultLauncher.launch(createOpenDocumentIntent())
            } catch (e: ActivityNotFoundException) {
                returnError(ActivityErrors.ACTIVITY_START_ERROR)
            }
        }
    }

    companion object {
        fun launch(activity: Activity, callback: ResultCallback) {
            val intent = Intent(activity, FindBackGuestProxyActivity::class.java)
            val startResult = ActivityResultFinisher.launch(activity, intent) {
                parseResult(callback, it)
            }
            // Only a failed start is reported here. On success, the callback fires later from
            // parseResult.
            if (startResult is Result2.Failure) {
                callback.onResult(startResult)
            }
        }

        private fun parseResult(callback: ResultCallback, result: ActivityResult) {
            callback.onResult(
                result.toResult(
                    data = result.data?.data,
                    expectedCancelledError = result.data?.let {
                        // Android 13 adds a typed getSerializableExtra. Older versions use the
                        // untyped call with an as? cast, which gives null for any other type.
                        if (DebugHelper.AndroidVersion.isAndroid13OrLater) {
                            it.getSerializableExtra(
                                "RESULT_ERROR",
                                MsdkError::class.java
                            )
                        } else { // for compatibility
                            it.getSerializableExtra("RESULT_ERROR") as? MsdkError
                        }
                    }
                )
            )
        }
    }
}
