/*
 * Guest credential store that hands all storage to a LocalBackup picked by Android version. Both
 * backups use GuestInfoCodec, which wraps the map as JSON under "guest_account_info".
 * loadCredentials first asks the backup through fetchBackup whether it can be used. It then loads
 * the map and builds GuestCredentials, or reports USER_DENIED when the backup declines. Clearing
 * guest credentials wipes the whole backup, not just the two keys.
 */
package guest.auth2

import android.app.Activity
import app.backup.LocalBackup
import app.backup.Resettable
import app.backup.SharedPrefBackup
import app.callback.DeviceInfo
import app.callback.Result2
import app.callback.ResultCallback
import app.json.GsonHolder
import app.net.helpers.withMessage
import app.storage.AsyncKeyValueStore
import app.storage.ExternalFileStore
import com.ixtefen.sdk.android.login.guest.backup.GuestBackupStore
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import guest.model.GuestCredentials
import msdk.ErrorCodes

/**
 * Manages guest login storage backed by a [LocalBackup].
 * On Android 11+ the default backup is GuestBackupStore, otherwise SharedPrefBackup.
 */
class GuestLoginManager(
    activity: Activity,
    private val localBackup: LocalBackup = if (DeviceInfo.AndroidVersion.isAndroid11OrLater()) {
        GuestBackupStore(activity, GuestInfoCodec())
    } else {
        SharedPrefBackup(activity, GuestInfoCodec())
    },
) : GuestCredentialStore(), Resettable, AsyncKeyValueStore {

    override fun saveCredentials(map: Map<String, String>, callback: ResultCallback) {
        localBackup.saveBackup(map, callback)
    }

    override fun clearKeys(vararg keys: String) {
        localBackup.removeBackupKeys(*keys)
    }

    fun loadCredentials(callback: ResultCallback) {
        // Support is checked before loading, so loadBackup never runs after a refusal.
        fetchBackup { result ->
            if (result) {
                localBackup.loadBackup { loadResult ->
                    callback.onResult(
                        when (loadResult) {
                            is Result2.Success -> {
                                val map = loadResult.data
                                Result2.Success(
                                    GuestCredentials(
                                        uid = map[Keys.uidKey] ?: "",
                                        password = map[Keys.passwordKey] ?: "",
                                    )
                                )
                            }
                            is Result2.Failure -> loadResult
                        }
                    )
                }
            } else {
                callback.onResult(Result2.Failure(withMessage(ErrorCodes.USER_DENIED, null)))
            }
        }
    }

    override fun clear() {
        localBackup.clear()
    }

    override fun fetchBackup(callback: (Boolean) -> Unit) {
        localBackup.checkSupported(callback)
    }

    // Overrides the base behaviour so the entire backup is cleared, not only the uid and password
    // keys.
    override fun clearGuestCredentials() {
        clear()
    }

    private class GuestInfoCodec : ExternalFileStore.MapCodec {

        override fun encode(map: Map<String, String>): String {
            return try {
                val gson = GsonHolder.gson()
                val j = gson.toJsonTree(map)
                // For example, {"u": "1"} encodes to {"guest_account_info":{"u":"1"}}. Any failure
                // gives "", which decode later turns into an empty map.
                JsonObject().apply { add("guest_account_info", j) }.let { gson.toJson(it) }
            } catch (t: Throwable) {
                ""
            }
        }

        override fun decode(content: String): Map<String, String> {
            return try {
                // A missing wrapper object gives an empty map through orEmpty. A non-primitive
                // value makes asString throw, which empties the whole result.
                JsonParser.parseString(content).asJsonObject.getAsJsonObject("guest_account_info")?.entrySet()?.associate {
                    it.key to it.value.asString
                }.orEmpty()
            } catch (t: Throwable) {
                emptyMap()
            }
        }
    }
}
