package com.ixtefen.sdk.android.login.guest.backup

import android.os.Environment
import app.callback.SdkCore
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.exts.getStorageNamePrefix
import com.ixtefen.sdk.android.utils.MetaDataProvider
import java.io.File
import java.util.concurrent.TimeUnit

internal object GuestLocalBackupEnvironment {

    /**
     * The name SdkUnity.setCustomExternalFileName set, else "guest" and the app id: an appIdInt
     * of -1 means no app id, so the name is just "guest"; appIdInt 100 gives "guest100".
     */
    val baseFileName: String
        get() = SdkCore.configs.logConfig.fileName.ifEmpty { "guest" + "${MetaDataProvider.getAppIdInt().takeIf { it != -1 } ?: ""}" }


    // Legacy files v4
    private val v4LegacyFilePath: String
        get() = "${Environment.getExternalStorageDirectory().absolutePath}${File.separator}${MSDK.getStorageNamePrefix()}"

    val v4LegacyFile: File
        get() = File(v4LegacyFilePath, "${baseFileName}.dat")


    // Legacy files v5
    private val v5LegacyFilePath: String
        get() = "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath}${File.separator}${MSDK.getStorageNamePrefix(MSDK.application.packageName)}"

    /**
     * The epoch-seconds suffix gives each write its own name, such as "guest100_<seconds>.jpg".
     */
    private val v5LegacyFileName: String
        get() = baseFileName + "_" + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + ".jpg"

    /**
     * Searches the directory tree for names starting with baseFileName and keeps the most recently
     * modified match; null when nothing matches.
     */
    private val v5LegacyFile: File?
        get() = File(v5LegacyFilePath).walk()
            .filter { it.name.startsWith(baseFileName) }
            .sortedBy { it.lastModified() }
            .lastOrNull()

    val v5LegacyDirectory: File
        get() = File(v5LegacyFilePath)

    // Current file location
    private fun getFilePath(): String {
        return "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).absolutePath}${File.separator}${MSDK.getStorageNamePrefix()}"
    }

    // Path relative to the shared storage root
    fun getRelativeFilePath(): String {
        // Names the same folder as getFilePath, but without the absolute storage root.
        return "${Environment.DIRECTORY_DOCUMENTS}${File.separator}${MSDK.getStorageNamePrefix()}"
    }

    val fileName: String
        get() = "${baseFileName}.dat"

    val file: File
        get() = File(getFilePath(), fileName)
}
