package com.ixtefen.sdk.android.exts

import android.app.Activity
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Environment

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.model.PlatformError
import com.ixtefen.sdk.android.security.CryptoSharedPreference
import com.ixtefen.sdk.android.utils.PermissionUtils

import java.io.File

internal fun Context.registerReceiverCompat(
    receiver: BroadcastReceiver,
    filter: IntentFilter,
    export: Boolean = false
) {
    // From API 33 the exported flag is passed explicitly. It defaults to false, so broadcasts from
    // other apps are not delivered unless the caller opts in.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        registerReceiver(
            receiver,
            filter,
            if (export) Context.RECEIVER_EXPORTED else Context.RECEIVER_NOT_EXPORTED
        )
    } else {
        registerReceiver(receiver, filter)
    }
}

internal fun Context.getCryptoSharedPreferences(fileName: String): SharedPreferences =
    CryptoSharedPreference(this).getSharedPreferences(fileName)

@Suppress("DEPRECATION")
internal val Context.MSDKCacheDir: File
    get() = kotlin.run {
        // External app storage is used only when it is mounted and a storage permission is held;
        // otherwise internal filesDir is used. A null from either branch falls back to cacheDir.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED &&
            (PermissionUtils.checkWriteExternalStoragePermission(this) ||
                    PermissionUtils.checkReadExternalStoragePermission(this))
        ) {
            getExternalFilesDir(null) ?: externalCacheDir
        } else {
            filesDir
        }
    } ?: cacheDir

/**
 * Attempts to start an activity with the provided `intent`.
 *
 * Any [SecurityException] or [android.content.ActivityNotFoundException] will be caught and
 * return `false`.
 *
 * @return true if the activity is launched successfully and false otherwise.
 */
internal fun Context.startActivitySafely(intent: Intent): Boolean {
    // A non-Activity context has no task to launch into, so FLAG_ACTIVITY_NEW_TASK is added,
    // changing the caller's intent.
    if (this !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    // runCatching catches every Throwable, not only the two exceptions named above.
    return kotlin.runCatching { startActivity(intent) }.isSuccess
}

internal fun Context.startActivityWithResult(
    intent: Intent,
    errorIfFailure: MSDKError = PlatformError.CANNOT_START_ACTIVITY
): Result<String> = if (startActivitySafely(intent)) Result.SUCCESS else Result.Failure(
    errorIfFailure
)

/**
 * setFlags replaces any existing flags, and null clears them. For a non-Activity context, NEW_TASK
 * is still added afterwards by startActivitySafely.
 */
internal fun Context.openExternalBrowser(url: String, flags: Int? = null): Result<String> =
    startActivityWithResult(
        Intent(Intent.ACTION_VIEW, Uri.parse(url))
            .setFlags(flags ?: 0)
    )

internal val Context.notificationManager: NotificationManager?
    get() = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

internal val Context.isLandscapeScreen: Boolean
    get() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
