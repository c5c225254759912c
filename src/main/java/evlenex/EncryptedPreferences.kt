package evlenex

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import app.callback.DebugHelper
import java.io.File
import java.lang.reflect.Proxy
import java.security.KeyStore

/**
 * Provides SharedPreferences backed by encrypted storage, migrating existing plain
 * values into it.
 *
 * Where encrypted storage is not supported, plain SharedPreferences are used.
 * If encrypted storage cannot be initialized, the encrypted store and its master key
 * are cleared and plain SharedPreferences are returned instead.
 */
internal class EncryptedPreferences(
    private val context: Context,
    fileName: String
) {
    private val plainPrefs: SharedPreferences =
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    /**
     * For example, "settings" stores its encrypted values in "settings_crypto".
     */
    private val cryptoPrefsName: String = "${fileName}_crypto"

    @Throws(Exception::class)
    private fun getEncryptedPrefs(): SharedPreferences =
        wrapWithFallback(createEncryptedPrefs())

    @Throws(Exception::class)
    private fun createEncryptedPrefs(): SharedPreferences {
        // The builder uses the default key alias, the same one deleteMasterKey removes.
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        return EncryptedSharedPreferences.create(
            context.applicationContext,
            cryptoPrefsName,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    private fun clearAll() {
        // Clear encrypted store
        val encPrefs = context.getSharedPreferences(cryptoPrefsName, Context.MODE_PRIVATE)
        // Clearing through the cached SharedPreferences instance also empties its in-memory
        // values, which deleting the file alone would not.
        encPrefs.edit { clear() }

        // Delete encrypted prefs file
        if (DebugHelper.AndroidVersion.isAtLeastNougat) {
            context.deleteSharedPreferences(cryptoPrefsName)
        } else {
            val file =
                File(context.filesDir.parent + "/shared_prefs/" + cryptoPrefsName + ".xml")
            if (file.exists()) file.delete()
        }

        // Delete the master key from Android Keystore
        deleteMasterKey()
    }

    /**
     * Deletes the master key entry from the Android KeyStore.
     */
    private fun deleteMasterKey() {
        try {
            val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE)
            keyStore.load(null)
            // This removes the default-alias key for every store in the app that uses it; the next
            // createEncryptedPrefs generates a new key.
            keyStore.deleteEntry(MasterKey.DEFAULT_MASTER_KEY_ALIAS)
        } catch (_: Exception) {
        }
    }

    @Throws(Exception::class)
    private fun migrateToEncrypted(encPrefs: SharedPreferences) {
        val migrationValues = plainPrefs.all
        // After one successful migration the plain file is empty, so later calls return here.
        if (migrationValues.isEmpty()) {
            // Nothing to migrate
            return
        }

        val editor = encPrefs.edit()
        for ((key, value) in migrationValues) {
            when (value) {
                is Int -> editor.putInt(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is String -> editor.putString(key, value)
                is Float -> editor.putFloat(key, value)
                is Long -> editor.putLong(key, value)
                is Set<*> -> editor.putStringSet(key, value as Set<String>)
                // A null value is written with putString, as a null string.
                null -> editor.putString(key, null)
            }
        }
        editor.apply()

        // Plain values are cleared only after every key is queued; a throw in the loop leaves them
        // in place.
        plainPrefs.edit { clear() }
    }

    /**
     * Wraps encrypted SharedPreferences with a dynamic proxy.
     * On any exception from an operation, clears the encrypted store and returns a default value.
     */
    @Throws(Exception::class)
    private fun wrapWithFallback(encPrefs: SharedPreferences): SharedPreferences {
        return Proxy.newProxyInstance(
            SharedPreferences::class.java.classLoader,
            arrayOf(SharedPreferences::class.java)
        ) { _, method, args ->
            try {
                // Failures inside the call surface as InvocationTargetException, which this catch
                // handles.
                method.invoke(encPrefs, *(args ?: emptyArray()))
            } catch (e: Exception) {
                // Any single failed call wipes the whole encrypted store and its key.
                clearAll()

                // Return the caller's default value, or an empty value for the return type
                val passedDefaultValue = args?.getOrNull(1)

                when {
                    method.returnType == Boolean::class.javaPrimitiveType ->
                        passedDefaultValue as? Boolean ?: false
                    method.returnType == Long::class.javaPrimitiveType ->
                        passedDefaultValue as? Long ?: 0L
                    method.returnType == Int::class.javaPrimitiveType ->
                        passedDefaultValue as? Int ?: 0
                    method.returnType == Float::class.javaPrimitiveType ->
                        passedDefaultValue as? Float ?: 0f
                    // A failing getString returns the caller's default, even null; getStringSet
                    // falls through to null.
                    method.returnType == String::class.java ->
                        passedDefaultValue as? String
                    method.returnType == Map::class.java ->
                        emptyMap<String, Any?>()
                    method.returnType == SharedPreferences.Editor::class.java ->
                        wrapEditor(encPrefs.edit())
                    else -> null
                }
            }
        } as SharedPreferences
    }

    /**
     * Wraps an Editor with a dynamic proxy that, on failure, clears the encrypted store
     * and retries the call on a fresh encrypted editor.
     */
    private fun wrapEditor(encPrefs: SharedPreferences.Editor): SharedPreferences.Editor =
        Proxy.newProxyInstance(
            SharedPreferences.Editor::class.java.classLoader,
            arrayOf(SharedPreferences.Editor::class.java)
        ) { _, method, args ->
            try {
                method.invoke(encPrefs, *(args ?: emptyArray()))
            } catch (_: Exception) {
                clearAll()

                var freshEditor: SharedPreferences.Editor? = null
                try {
                    // This creates a new store and key after clearAll; only this call is replayed,
                    // not earlier calls on the old editor.
                    freshEditor = createEncryptedPrefs().edit()
                    method.invoke(freshEditor, *(args ?: emptyArray()))
                } catch (_: Exception) {
                    when (method.returnType) {
                        SharedPreferences.Editor::class.java -> freshEditor ?: encPrefs
                        // A failed commit() reports false.
                        Boolean::class.javaPrimitiveType -> false
                        else -> null
                    }
                }
            }
        } as SharedPreferences.Editor

    /**
     * Synchronized per instance, so two instances for the same file can still migrate or clear
     * concurrently.
     */
    @Synchronized
    fun getPreferences(): SharedPreferences {
        // Encrypted storage is used only where the platform supports it
        if (!DebugHelper.AndroidVersion.isAtLeastMarshmallow) {
            return plainPrefs
        }

        return try {
            val encPrefs = getEncryptedPrefs()
            // Migration runs on every call but copies only while the plain store still has values.
            migrateToEncrypted(encPrefs)
            encPrefs
        } catch (_: Exception) {
            // Plain values that were not yet cleared are still there and are returned.
            clearAll()
            plainPrefs
        }
    }

    companion object {
        private const val ANDROID_KEYSTORE = "AndroidKeyStore"
    }
}
