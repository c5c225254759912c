package com.ixtefen.sdk.android.security

import android.os.Build
import java.io.File

/**
 * A helper function that indicates whether the device
 * could load data from crypto or non-crypto.
 */
private const val FILE_NAME_SUFFIX = "_crypto"
/**
 * Matches the suffix anywhere in the name, not only at the end.
 */
internal val File.isCrypto get() = name.contains(FILE_NAME_SUFFIX)
/**
 * Depends only on the API level, never on the file.
 */
internal val File.isCryptoAvailable get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
