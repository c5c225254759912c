/*
 * Intent helpers for sharing URIs, granting per-package read access and setting MIME types, which
 * are resolved by ImageDataLoader inside suspend calls. A further helper computes PendingIntent
 * flags.
 */
package app.net.helpers

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import app.callback.SdkCore
import app.device.ImageDataLoader
import msdk.PendingIntentFlag
import msdk.ShareType
import app.callback.DebugHelper

internal fun Intent.putUriExtra(
    key: String,
    uri: Uri,
    vararg targetPackageNames: String,
) {
    targetPackageNames.forEach {
        SdkCore.application.grantUriPermission(
            it,
            uri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION
        )
    }
    putExtra(key, uri)
}

internal suspend fun Intent.setDataAndTypeSuspend(
    uri: Uri?,
    shareType: ShareType
) {
    // setFlags replaces all earlier flags on this intent.
    setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    val mimeType = ImageDataLoader.getMimeTypeInBackground(uri, shareType)
    // The MIME type falls back to the share type's own type when the lookup yields null.
    setDataAndType(uri, mimeType ?: shareType.mimeType)
}

internal suspend fun Intent.setTypeSuspend(uri: Uri, shareType: ShareType): Boolean {
    val mimeType = ImageDataLoader.getMimeTypeInBackground(uri, shareType)
    if (mimeType != null) {
        setType(mimeType)
    }
    // On false, the intent's type is left as it was.
    return mimeType != null
}

internal inline val PendingIntentFlag.flagsCompat: Int
    get() = if (DebugHelper.AndroidVersion.isAndroid12OrLater) {
        // On Android 12+, FLAG_MUTABLE is OR-ed into the flag's value.
        PendingIntent.FLAG_MUTABLE or value
    } else {
        value
    }
