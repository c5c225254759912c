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
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.model.PlatformError
import com.ixtefen.sdk.android.utils.PermissionUtils
import com.ixtefen.sdk.android.security.CryptoSharedPreference
import java.io.File

/**
 * [Context] extensions.
 */


fun Context.registerReceiverCompat(
    receiver: BroadcastReceiver,
    filter: IntentFilter,
    export: Boolean = false
) {
    // From Android 13 the export flag can be given, and apps targeting Android 14 or later must
    // give one for non-system broadcasts. The default keeps the receiver private.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        registerReceiver(
            /* receiver = */ receiver,
            /* filter = */ filter,
            /* flags = */ if (export) Context.RECEIVER_EXPORTED else Context.RECEIVER_NOT_EXPORTED
        )
    } else {
        registerReceiver(receiver, filter)
    }
}

fun Context.getCryptoSharedPreferences(fileName: String): SharedPreferences =
    CryptoSharedPreference(this).getSharedPreferences(fileName)

fun Context.getMSDKCacheDir(): File {
    // External app storage is used only when it is mounted and a storage permission is held.
    // Either external call can return null. The trailing elvis covers the whole if-expression, so
    // cacheDir is the last fallback.
    val dir = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED &&
        (PermissionUtils.checkWriteExternalStoragePermission(this) ||
                PermissionUtils.checkReadExternalStoragePermission(this))
    ) {
        getExternalFilesDir(null) ?: externalCacheDir
    } else {
        filesDir
    } ?: cacheDir
    return dir
}

/**
 * Starts a new activity from [this] context safely, i.e., with the Intent flag
 * [Intent.FLAG_ACTIVITY_NEW_TASK] set if context is not [Activity].
 *
 * @see startActivityWithResult
 * @return the result that whether the activity is started successfully
 */
fun Context.startActivitySafely(intent: Intent): Boolean {
    // Without NEW_TASK, startActivity from a non-Activity context throws. This mutates the
    // caller's intent.
    if (this !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    // Any throwable, such as ActivityNotFoundException, becomes false.
    return runCatching { startActivity(intent) }.isSuccess
}

/**
 * Starts a new activity from [this] context safely, i.e., with the Intent
 * flag [Intent.FLAG_ACTIVITY_NEW_TASK] set if context is not [Activity].
 *
 * @param errorIfFailure the error to report if the activity fails to start
 * @return the result of starting the activity, indicating the outcome and potential error
 */
fun Context.startActivityWithResult(
    intent: Intent,
    errorIfFailure: MSDKError = PlatformError.CANNOT_START_ACTIVITY
): Result<String> {
    return if (startActivitySafely(intent)) Result.SUCCESS
    else Result.Failure(errorIfFailure)
}

/**
 * Opens external browser.
 *
 * @see startActivitySafely
 */
fun Context.openExternalBrowser(url: String, flags: Int? = null): Result<String> {
    // setFlags replaces rather than adds, so null means no flags, and NEW_TASK may still be added
    // later. Uri.parse does not validate, so a bad URL shows up only as a start failure.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        .setFlags(flags ?: 0)
    return startActivityWithResult(intent)
}

/**
 * @return notification manager.
 */
fun Context.getNotificationManager() = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

/**
 * @return true if orientation of the screen is landscape.
 */
fun Context.isLandscapeScreen() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

/**
 * Sends [intent] with local broadcast manager.
 */
fun Context.sendLocalBroadcast(intent: Intent) {
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
}

/**
 * Unregisters local broadcast receiver.
 */
fun Context.unregisterLocalBroadcast(receiver: BroadcastReceiver) {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
}

/**
 * Registers local broadcast receiver.
 */
fun Context.registerLocalBroadcast(receiver: BroadcastReceiver, filter: IntentFilter) {
    LocalBroadcastManager.getInstance(this).registerReceiver(
        /* receiver = */ receiver,
        /* filter = */ filter
    )
}
