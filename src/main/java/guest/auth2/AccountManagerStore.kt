/*
 * Stores guest credentials in a single AccountManager account whose type is built from the SDK
 * package plus the build flavor and variant. saveCredentials creates that account when none of the
 * type exists, or writes each entry as user data on the existing one. clearKeys blanks values
 * instead of deleting them, while clear removes the whole account. AccountManager exceptions go to
 * CrashReporter and become a false result or a missing account.
 */
package guest.auth2

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.os.Bundle
import app.device.BuildInfo
import app.callback.DeviceInfo
import app.callback.SdkCore
import v1.CrashReporter
import app.net.helpers.getSdkPackage
import app.storage.KeyValueStore

/**
 * Persists guest credentials using Android AccountManager.
 */
class AccountManagerStore(
    private val activity: Activity?,
) : GuestCredentialStore(), KeyValueStore {

    private val accountManager: AccountManager = AccountManager.get(SdkCore.application)

    companion object Constants {

        // Parts are joined with no separator, so a different flavor or variant gives a separate
        // account type and a separate stored account.
        private fun accountType() = "${getSdkPackage(SdkCore)}${BuildInfo.flavor}${BuildInfo.variant}"
    }

    override fun clearKeys(vararg keys: String) {
        // Each key is written with an empty string, e.g. clearKeys("a", "b") saves {"a": "", "b":
        // ""}. If no account exists yet, nothing is created unless the uid key is among the keys.
        saveCredentials(keys.associateWith { "" })
    }

    override fun clear() {
        findGuestAccount()?.let {
            if (Constants.accountType() == it.type) {
                // The activity-taking overload is used only on newer releases when an activity was
                // given. Both calls pass no callback, so removal finishes after clear has
                // returned.
                if (DeviceInfo.AndroidVersion.isAboveLollipop() && activity != null) {
                    accountManager.removeAccount(it, activity, null, null)
                } else {
                    @Suppress("DEPRECATION")
                    accountManager.removeAccount(it, null, null)
                }
            }
        }
    }

    override fun saveCredentials(map: Map<String, String>): Boolean {
        try {
            val account = findGuestAccount()
            if (account == null || account.type != Constants.accountType()) {
                if (map.containsKey(Keys.uidKey)) {
                    // The uid becomes the account name, so the uid key is required before an
                    // account can be created.
                    val newAccount = Account(map[Keys.uidKey] ?: "", Constants.accountType())
                    val bundle = Bundle().apply {
                        map.forEach { (key, value) -> putString(key, value) }
                    }
                    // Every map entry, the password included, goes into the account's user data,
                    // and the password is also set as the account password. The boolean result of
                    // addAccountExplicitly is not checked.
                    accountManager.addAccountExplicitly(newAccount, map[Keys.passwordKey], bundle)
                }
            } else {
                // Only user data is updated here, so the account password set at creation stays as
                // it was.
                map.forEach { accountManager.setUserData(account, it.key, it.value) }
            }
            return true
        } catch (e: Exception) {
            CrashReporter.reportException(e)
            return false
        }
    }

    override fun clearGuestCredentials() {
        clear()
    }

    private fun findGuestAccount(): Account? {
        try {
            return accountManager.getAccountsByType(Constants.accountType()).run {
                // Only the first account of the type is used, and any others are ignored.
                if (isNotEmpty()) get(0) else null
            }
        } catch (e: Exception) {
            CrashReporter.reportException(e)
            return null
        }
    }
}
