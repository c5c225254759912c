/*
 * Builds SDK names from the configured prefix, falling back to the caller's fallback or a fixed
 * default.
 */
package app.net.helpers

import app.callback.SdkCore

/**
 * With no prefix, name "x" gives "com.example.android.msdk.x".
 */
internal inline fun SdkCore.getSdkFilePath(name: String): String {
    return "${getSdkPackage("com.example.android.msdk")}.$name"
}

internal inline fun SdkCore.getSdkPackage(fallback: String = ""): String {
    val packageName = configs.getPrefix()
    return if (!packageName.isNullOrEmpty())
        packageName
    else if (fallback.isEmpty()) "com.example.msdk" else fallback
}
