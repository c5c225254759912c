package sharebase

import android.os.Bundle

/** A request to the TikTok app: its type and the calling SDK's name and version in a bundle. */
abstract class BaseShareRequest {
    abstract fun getType(): Int

    fun buildBundle(sdkName: String, sdkVersion: String): Bundle = Bundle().apply {
        putInt("_aweme_open_sdk_params_type", getType())
        putString("_aweme_open_sdk_params_sdk_name", sdkName)
        putString("_aweme_open_sdk_params_sdk_version", sdkVersion)
    }
}
