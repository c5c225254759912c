/*
 * Supplies the VK SDK with an OkHttp client derived from the shared client with redirects enabled.
 * The client is built on first request and replaced whenever the SDK asks to update it.
 */
package com.ixtefen.sdk.android.login.vk.api

import com.ixtefen.sdk.android.http.HttpClientManager
import com.vk.api.sdk.VKOkHttpProvider
import okhttp3.OkHttpClient

class VKCustomOkHttpProvider : VKOkHttpProvider() {

    @Volatile
    private var okHttpClient: OkHttpClient? = null

    override fun getClient(): OkHttpClient {
        var c = okHttpClient
        if (c == null) {
            c = HttpClientManager.sharedClient().newBuilder()
                .followRedirects(true)
                .followSslRedirects(true)
                .build()
            okHttpClient = c
        }
        return c
    }

    override fun updateClient(f: VKOkHttpProvider.BuilderUpdateFunction) {
        val builder: OkHttpClient.Builder = getClient().newBuilder()
        // Starts from the current client, so earlier updates carry over into the new one.
        okHttpClient = f.update(builder).build()
    }
}
