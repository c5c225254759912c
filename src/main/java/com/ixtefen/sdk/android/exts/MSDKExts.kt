package com.ixtefen.sdk.android.exts

import app.callback.SdkCore
import app.net.helpers.getSdkFilePath
import app.net.helpers.getSdkPackage
import com.ixtefen.sdk.android.MSDK

/** The storage name prefix set through SdkUnity.setStorageNamePrefix, else [default]. */
fun MSDK.getStorageNamePrefix(default: String = ""): String = SdkCore.getSdkPackage(default)

/** [name] under the storage name prefix. */
fun MSDK.buildStorageName(name: String): String = SdkCore.getSdkFilePath(name)
