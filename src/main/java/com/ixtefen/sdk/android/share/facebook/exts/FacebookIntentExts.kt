/*
 * Intent extensions that put the metadata app id, and an optional sticker uri passed with two
 * package names, into a share intent.
 */
package com.ixtefen.sdk.android.share.facebook.exts

import android.content.Intent
import android.net.Uri
import app.net.helpers.putUriExtra as putExtraUri
import com.ixtefen.sdk.android.utils.MetaDataProvider

internal fun Intent.setFacebookAppId() {
    putExtra(
        "com.facebook.platform.extra.APPLICATION_ID",
        MetaDataProvider.getFacebookAppId()
    )
}

internal fun Intent.setStickerUri(uri: Uri?) {
    // A null uri leaves the intent unchanged.
    if (uri == null) return
    putExtraUri(
        "interactive_asset_uri",
        uri,
        "com.facebook.katana",
        "com.facebook.lite"
    )
}
