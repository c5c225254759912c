/*
 * Picks CryptoTextFile when crypto is requested on Android M (API 23) or later; every other case
 * gets NormalTextFile.
 */
package com.ixtefen.sdk.android.security

import android.os.Build

import java.io.File

internal object TextFileFactory {

    fun createTextFile(file: File, crypto: Boolean): TextFile {
        return if (crypto && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CryptoTextFile(file)
        } else {
            NormalTextFile(file)
        }
    }
}
