/*
 * Keeps guest credentials as user data on an Android AccountManager account whose type is built
 * from the storage prefix, app id and app variant. Reads and writes go through the first account
 * found for that type. The asynchronous save and load just run the synchronous versions and hand
 * the result to the callback. Exceptions from AccountManager calls are reported and turned into an
 * empty map, a null account or a false result instead of being thrown.
 */
package com.ixtefen.sdk.android.login.guest.storage

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.os.Bundle

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.exts.getStorageNamePrefix
import com.ixtefen.sdk.android.log.ExceptionReporter
import com.ixtefen.sdk.android.utils.MetaDataProvider

internal class GuestAccountStorage(private val activity: Activity? = null) : BaseGuestStorage() {

    private val accountManager = AccountManager.get(MSDK.application)

    override fun save(map: Map<String, String>, callback: (Boolean) -> Unit) {
        callback(saveSync(map))
    }

    override fun saveSync(map: Map<String, String>): Boolean {
        return saveToAccountManager(map)
    }

    override fun load(callback: (Map<String, String>) -> Unit) {
        callback(loadSync())
    }

    /**
     * Returns both keys even when user data is missing, using an empty string in its place. An
     * empty map means no account of this type could be read.
     */
    override fun loadSync(): Map<String, String> {
        try {
            val account = this.getAccountFromAccountManager()
            if (account != null && account.type == ACCOUNT_TYPE) {
                val uidKey = UIDKey
                val passwordKey = PasswordKey
                val uid = accountManager.getUserData(account, uidKey) ?: ""
                val password = accountManager.getUserData(account, passwordKey) ?: ""
                return mapOf(uidKey to uid, passwordKey to password)
            }
        } catch (e: Exception) {
            ExceptionReporter.e(e)
        }
        // no account
        // OR incorrect account type
        // OR error reading account
        return emptyMap()
    }

    override fun remove(vararg keys: String) {
        // removing a key stores an empty value for it
        save(keys.associateWith { "" })
    }

    override fun clear() {
        // Removes the whole account rather than blanking its keys. When an activity was supplied,
        // it is passed to the removeAccount overload that takes one.
        getAccountFromAccountManager()?.let { account ->
            if (ACCOUNT_TYPE == account.type) {
                this.activity?.let {
                    accountManager.removeAccount(account, it, null, null)
                } ?: accountManager.removeAccount(account, null, null)
            }
        }
    }

    override fun deleteAccount() {
        clear()
    }

    private fun getAccountFromAccountManager(): Account? {
        try {
            val accounts = accountManager.getAccountsByType(ACCOUNT_TYPE)
            if (accounts.isNotEmpty()) {
                // When several accounts of this type exist, only the first one returned is used.
                return accounts[0]
            }
        } catch (e: Exception) {
            ExceptionReporter.e(e)
        }
        return null
    }

    private fun saveToAccountManager(contents: Map<String, String>): Boolean {
        try {
            val account = getAccountFromAccountManager()
            if (account != null && account.type == ACCOUNT_TYPE) {
                // update existing account
                for ((key, value) in contents) {
                    accountManager.setUserData(account, key, value)
                }
            } else {
                // create a new account
                if (contents.containsKey(UIDKey)) {
                    val uid = contents.getValue(UIDKey)
                    val password = contents[PasswordKey]
                    val newAccount = Account(uid, ACCOUNT_TYPE)
                    val extra = Bundle()
                    for ((key, value) in contents) {
                        extra.putString(key, value)
                    }
                    if (!accountManager.addAccountExplicitly(newAccount, password, extra)) {
                        return false
                    }
                }
            }
            return true
        } catch (e: Exception) {
            ExceptionReporter.e(e)
            return false
        }
    }

    companion object {
        private val ACCOUNT_TYPE: String
            get() = MSDK.getStorageNamePrefix() + MetaDataProvider.getAppId() + MetaDataProvider.getAppVariant()
    }
}
