package com.ixtefen.sdk.android.http

import com.ixtefen.sdk.android.exts.parametersToSortedString
import com.ixtefen.sdk.android.exts.parametersToString
import com.ixtefen.sdk.android.gson.GsonFactory
import com.ixtefen.sdk.android.utils.MetaDataProvider
<<<<<<< HEAD
import app.device.CryptoUtil
=======
import com.ixtefen.sdk.android.utils.SecurityUtils
import app.network.ClientFactory
import app.network.SignatureProvider
>>>>>>> login2
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import app.network.SignatureProvider
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Keeps one Retrofit per base URL in each of three caches. Plain, signed and sorted-signed
 * instances differ only in their interceptors, so they must not share a cache.
 */
object RetrofitFactory {

    private val gsonConverterFactory: GsonConverterFactory = GsonConverterFactory.create(GsonFactory.gson)

    private val retrofits = ConcurrentHashMap<String, Retrofit>()

    private val signatureRetrofits = ConcurrentHashMap<String, Retrofit>()

    private val sortSignatureRetrofits = ConcurrentHashMap<String, Retrofit>()

    fun createRetrofit(
        type: ApiHostType,
        clientProvider: (OkHttpClient) -> OkHttpClient = { it },
        vararg interceptors: Interceptor
    ): Retrofit {
        return Retrofit.Builder()
            .baseUrl(ApiHostManager.getHost(type).baseUrl())
            .client(clientProvider(ClientFactory.createClient(*interceptors)))
            .addConverterFactory(gsonConverterFactory)
            .build()
    }

    fun createSignatureRetrofit(
        type: ApiHostType,
        signatureProvider: SignatureProvider
    ): Retrofit {
        return createRetrofit(
            type,
            interceptors = *arrayOf(AuthorizationInterceptor(signatureProvider))
        )
    }

    // Caches one Retrofit per base URL of the given host type
    private fun getOrPut(
        map: ConcurrentMap<String, Retrofit>,
        type: ApiHostType,
        defaultValue: () -> Retrofit
    ): Retrofit {
        // Host types that resolve to the same base URL share one cached instance.
        val key = ApiHostManager.getHost(type).baseUrl()
        // Builds outside the map. If two threads race, both may build, but putIfAbsent keeps the
        // first stored instance and every caller gets that one.
        return map[key] ?: defaultValue().let {
            map.putIfAbsent(key, it) ?: it
        }
    }

    fun getRetrofit(type: ApiHostType): Retrofit = getOrPut(retrofits, type) {
        createRetrofit(type)
    }

    @Throws(IllegalStateException::class)
    internal fun buildSignature(parameters: String): String {
        // HMAC-SHA256 of the parameter string, keyed with the app key.
        return CryptoUtil.hmacSha256(MetaDataProvider.getAppKey(), parameters)
    }

    fun getSignatureRetrofit(type: ApiHostType): Retrofit = getOrPut(signatureRetrofits, type) {
        createSignatureRetrofit(type) {
            // Signs parameters in their given order, so a reordered request gives a different
            // signature.
            buildSignature(it.parametersToString())
        }
    }

    fun getSortSignatureRetrofit(type: ApiHostType): Retrofit =
        getOrPut(sortSignatureRetrofits, type) {
            createSignatureRetrofit(type) {
                // Sorts the parameters before signing, so their order does not change the
                // signature.
                buildSignature(it.parametersToSortedString())
            }
        }
}
