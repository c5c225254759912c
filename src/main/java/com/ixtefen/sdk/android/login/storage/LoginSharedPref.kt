/*
 * Persists one authentication token per storage file, serialized as JSON through the shared Gson
 * instance. The companion picks the file name from a login scenario or a bind type, each prefixed
 * with the environment storage prefix. The token itself always sits under the same prefixed key in
 * whichever file is chosen. Other Storage calls are delegated to the wrapped SharedPrefStorage.
 */
package com.ixtefen.sdk.android.login.storage

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.bind.model.BindType
import com.ixtefen.sdk.android.exts.getStorageNamePrefix
import com.ixtefen.sdk.android.exts.toJsonOrEmpty
import com.ixtefen.sdk.android.gson.GsonFactory
import com.ixtefen.sdk.android.login.api.LoginScenario
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.storage.SharedPrefStorage
import com.ixtefen.sdk.android.storage.Storage
import com.google.gson.Gson

class LoginSharedPref private constructor(
    sharePrefFileName: String,
    private val storage: SharedPrefStorage = SharedPrefStorage(
        sharePrefFileName
    )
) : Storage by storage {

    /**
     * Returns null when nothing is stored or the stored JSON fails to parse, so a corrupt entry
     * reads as no token instead of throwing.
     */
    fun getToken(): AuthToken? {
        val gson: Gson = GsonFactory.gson
        val json = loadSync(tokenKey)
        if (json.isNullOrEmpty()) return null
        return try {
            gson.fromJson(json, AuthToken::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Passing null deletes the entry, just as removeToken does, rather than storing an empty
     * value.
     */
    fun saveToken(token: AuthToken?) {
        if (token == null) {
            remove(tokenKey)
        } else {
            save(tokenKey, GsonFactory.gson.toJsonOrEmpty(token))
        }
    }

    fun removeToken() {
        remove(tokenKey)
    }

    /**
     * These names are getters, so each access reads the current storage prefix instead of one
     * captured when the class loads.
     */
    companion object {
        /** storage name: Environment prefix + ".token_cache" */
        private val defaultFileName: String
            get() = "${MSDK.getStorageNamePrefix()}.token_cache"

        /** storage name: Environment prefix + ".bind_token" */
        private val bindCacheFileName: String
            get() = "${MSDK.getStorageNamePrefix()}.bind_token"

        /** storage name: Environment prefix + ".app_platform_bind_token" */
        private val platformBindCacheFileName: String
            get() = "${MSDK.getStorageNamePrefix()}.app_platform_bind_token"

        /** storage name: Environment prefix + "." + the scenario's value + "_token" */
        fun build(scenario: LoginScenario): LoginSharedPref =
            LoginSharedPref(sharePrefFileName = "${MSDK.getStorageNamePrefix()}.${scenario.value}_token")

        /** storage key: Environment prefix + ".token" */
        private val tokenKey: String
            get() = "${MSDK.getStorageNamePrefix()}.token"

        /**
         * GUEST and PLATFORM each get their own file, and null or any other bind type falls back
         * to the default token cache file, so the three kinds of token are kept apart.
         */
        fun build(bindType: BindType? = null): LoginSharedPref {
            return when (bindType) {
                BindType.GUEST -> {
                    LoginSharedPref(
                        sharePrefFileName = bindCacheFileName
                    )
                }

                BindType.PLATFORM -> {
                    LoginSharedPref(
                        sharePrefFileName = platformBindCacheFileName
                    )
                }

                else -> {
                    LoginSharedPref(
                        sharePrefFileName = defaultFileName
                    )
                }
            }
        }
    }
}
