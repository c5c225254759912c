package com.ixtefen.sdk.android.security

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

/**
 * Crypto SharedPreferences implementation to safeguard data in the
 * device storage.
 * Show data in plain text if crypto is not available
 */
internal class CryptoSharedPreference(private val context: Context) {

    companion object {
        private const val FILE_NAME_SUFFIX = "_crypto"
    }

    /**
     * Lazy so the Keystore is only touched on the API 23 and above path, and at most once per
     * instance.
     */
    private val masterKeyAlias by lazy {
        MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
    }

    /**
     * Synchronized so two callers cannot migrate the same plain file at the same time.
     */
    @Synchronized
    fun getSharedPreferences(fileName: String): SharedPreferences {
        // EncryptedSharedPreferences needs API 23; older devices always get the plain file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Try to open encrypted file
                val cryptoPrefs = EncryptedSharedPreferences.create(
                    "$fileName$FILE_NAME_SUFFIX",
                    masterKeyAlias,
                    context.applicationContext,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )

                // Try to migrate from plain text file if data exist (i.e, non-encrypted)
                migrateIfNeeded(fileName, cryptoPrefs)

                return cryptoPrefs
            } catch (_: Exception) {
                // Fall back to the plain-text SharedPreferences
            }
        }
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    }

    /**
     * Data in file parameter will be migrate to the cryptoPrefs parameter (if any)
     * Data in file parameter will be cleared
     *
     * @param fileName file name of the plain-text SharedPreferences
     * @param cryptoPrefs crypto SharedPreferences
     */
    private fun migrateIfNeeded(fileName: String, cryptoPrefs: SharedPreferences) {
        val preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        val keyValues = preferences.all
        // An empty plain file means there is nothing to copy and nothing to clear.
        if (keyValues.isEmpty()) return
        with(cryptoPrefs.edit()) {
            keyValues.forEach { (k, v) ->
                when (v) {
                    is Int -> putInt(k, v)
                    is Boolean -> putBoolean(k, v)
                    is String -> putString(k, v)
                    is Float -> putFloat(k, v)
                    is Long -> putLong(k, v)
                    is Set<*> -> {
                        // SharedPreferences only stores string sets, so the cast holds for any Set
                        // read back.
                        @Suppress("UNCHECKED_CAST")
                        putStringSet(k, v as Set<String>)
                    }
                    null -> putString(k, null)
                }
            }
            // The encrypted copy is queued before the plain file is cleared below.
            apply()
        }
        // Clear data in file parameter
        preferences.edit().clear().apply()
    }
}
