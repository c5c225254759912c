/*
 * Hooks into androidx.startup so that the friends API's security APIs are registered with
 * SecurityApiRegistry during app initialization.
 */
package com.ixtefen.sdk.android.friends

import android.content.Context
import androidx.startup.Initializer
import com.ixtefen.sdk.android.MSDKInitializer
import com.ixtefen.sdk.android.friends.api.FriendsApi
import com.ixtefen.sdk.android.http.SecurityApiRegistry

internal class FriendsInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        SecurityApiRegistry.register(FriendsApi.securityApis())
    }

    /**
     * androidx.startup runs MSDKInitializer before create, so registration happens only after that
     * initializer has finished.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(MSDKInitializer::class.java)
    }
}
