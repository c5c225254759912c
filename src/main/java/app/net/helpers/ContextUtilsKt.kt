/*
 * Context helpers for encrypted preferences, picking a storage directory, registering receivers,
 * and starting activities. openUrl and openMarket build VIEW intents and pass them to
 * startActivityAsResult. That call and tryStartActivity both go through startActivityCatching,
 * which wraps the start in a Kotlin Result instead of throwing.
 */
@file:JvmName("ContextUtilsKt")

package app.net.helpers

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.os.Environment
import app.callback.DebugHelper
import app.callback.Result2
import evlenex.EncryptedPreferences
import java.io.File
import msdk.ActivityErrors
import permission.request.PermissionHelper

internal fun Context.getSharedPreferences(fileName: String): SharedPreferences {
    return EncryptedPreferences(this, fileName).getPreferences()
}

/**
 * The external app dir is used only when storage is mounted and read or write permission is held,
 * and it falls back to externalCacheDir. Otherwise filesDir is used, with cacheDir as the last
 * fallback when the chosen dir is null.
 */
internal fun Context.getStorageDir(): File {
    val baseDir = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
        if (PermissionHelper.hasReadStorage(this) || PermissionHelper.hasWriteStorage(this)) {
            getExternalFilesDir(null) ?: externalCacheDir
        } else {
            filesDir
        }
    } else {
        filesDir
    }
    return baseDir ?: cacheDir
}

internal fun Context.openUrl(
    url: String,
    additionalFlags: Int? = null
): Result2<*> {
    // setFlags replaces any existing flags, so a null additionalFlags leaves the intent with 0.
    val intent = Intent(Intent.ACTION_VIEW)
        .setData(Uri.parse(url))
        .setFlags(additionalFlags ?: 0)
    
    return startActivityAsResult(intent)
}

internal fun Context.openMarket(packageName: String): Result2<*> {
    val intent = Intent(Intent.ACTION_VIEW)
        .setData(Uri.parse("market://details?id=$packageName"))
    return startActivityAsResult(intent)
}

internal fun Context.registerReceiverCompat(
    receiver: BroadcastReceiver,
    filter: IntentFilter,
    exported: Boolean
) {
    // Only Android 13+ gets an explicit exported or not-exported flag; older versions use the
    // two-argument overload.
    if (DebugHelper.AndroidVersion.isAndroid13OrLater) {
        val flags = if (exported) {
            Context.RECEIVER_EXPORTED
        } else {
            Context.RECEIVER_NOT_EXPORTED
        }
        registerReceiver(receiver, filter, flags)
    } else {
        registerReceiver(receiver, filter)
    }
}

internal fun Context.tryStartActivity(intent: Intent): Boolean {
    return startActivityCatching(intent).isSuccess
}

private fun Context.startActivityCatching(intent: Intent) = kotlin.runCatching {
    if (this@startActivityCatching is Activity) {
        startActivity(intent)
    } else {
        // A non-Activity context cannot start an activity without NEW_TASK; the caller's intent is
        // changed in place.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
}

/**
 * The error text comes from the exception's cause, not the exception; a null cause leaves only any
 * existing cause message.
 */
internal fun Context.startActivityAsResult(intent: Intent): Result2<*> {
    return startActivityCatching(intent).fold(
        onSuccess = { Result2.success },
        onFailure = {
            Result2.Failure(
                ActivityErrors.ACTIVITY_START_ERROR
                    .withMessage(it.cause?.localizedMessage)
            )
        }
    )
}
