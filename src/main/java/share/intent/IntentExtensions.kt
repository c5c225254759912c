package share.intent

import android.content.Intent
import android.net.Uri
import app.device.BuildInfo
import app.net.helpers.putUriExtra

/**
 * Adds the Facebook application id as an extra.
 */
fun Intent.putFacebookAppId() {
    putExtra("com.facebook.platform.extra.APPLICATION_ID", BuildInfo.sourceApplication())
}

/**
 * Adds an interactive asset URI for the Facebook apps; does nothing when the URI is null.
 */
fun Intent.putInteractiveAssetUri(interactiveAssetUri: Uri?) {
    // A null URI adds no extra at all.
    if (interactiveAssetUri == null) {
        return
    }
    // The URI extra is scoped to the two Facebook app packages named here.
    putUriExtra("interactive_asset_uri", interactiveAssetUri, "com.facebook.katana", "com.facebook.lite")
}
