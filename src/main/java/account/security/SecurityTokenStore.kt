/*
 * Holds two tokens in memory through SynchronizedProperty delegates, both starting empty, and
 * keeps an open id under one key in the SharedPreferences file named by getSdkFilePath.
 */
package account.security

import android.content.SharedPreferences
import app.callback.SdkCore
import app.device.SynchronizedProperty
import app.net.helpers.getSdkFilePath
import app.net.helpers.getSharedPreferences

internal object SecurityTokenStore {

    var verifierToken: String by SynchronizedProperty(this, "")
    var identityToken: String by SynchronizedProperty(this, "")

    private fun prefs(): SharedPreferences {
        return SdkCore.application.getSharedPreferences(
            SdkCore.getSdkFilePath("AccountSwapStorage")
        )
    }

    fun getOpenId(): String {
        return prefs().getString("account_security_open_id", "")!!
    }

    /**
     * Resets only the two in-memory tokens; the stored open id is left in preferences.
     */
    fun clear() {
        verifierToken = ""
        identityToken = ""
    }

    fun setOpenId(value: String) {
        prefs().edit().putString("account_security_open_id", value).apply()
    }
}
