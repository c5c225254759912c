package app.network

import okhttp3.Interceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import com.ixtefen.sdk.android.gson.GsonFactory as GsonHolder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

/**
 * Creates Retrofit clients and caches them per API base URL.
 */
object HttpClientFactory {
    private val baseSettings = GsonConverterFactory.create(GsonHolder.gson)
    private val sharedPool = ExecutorCallAdapterFactory()
    /**
     * Default and signed clients live in separate maps, so one base URL can have both.
     */
    private val defaultClients = ConcurrentHashMap<String, Retrofit>()
    private val signedClients = ConcurrentHashMap<String, Retrofit>()

    /**
     * The cache key is the resolved base URL rather than the type, so types sharing a URL share a
     * client. After a host change, the old client stays cached under its old URL. Under a race,
     * create may run twice, but only the first stored client is returned.
     */
    private fun getOrCreate(map: ConcurrentMap<String, Retrofit>, type: ApiEnvironment, create: () -> Retrofit): Retrofit =
        map.getOrPut(ApiHostRegistry.getHost(type).resolveUrl()) { create() }

    private fun createDefaultClient(type: ApiEnvironment): Retrofit = buildClient(type)

    /**
     * Signs from the URL query alone.
     */
    private fun createSignedClient(type: ApiEnvironment): Retrofit = buildSignedClient(type, UrlSignatureProvider())

    /**
     * Never cached; each call builds a new client.
     */
    fun buildClient(type: ApiEnvironment, vararg interceptors: Interceptor): Retrofit =
        Retrofit.Builder()
            .baseUrl(ApiHostRegistry.getHost(type).resolveUrl())
            .client(
                ClientFactory.createClient(*interceptors)
            )
            .addConverterFactory(baseSettings)
            .addCallAdapterFactory(sharedPool)
            .build()

    fun buildSignedClient(type: ApiEnvironment, signatureProvider: SignatureProvider): Retrofit =
        buildClient(type, SignatureInterceptor(signatureProvider))

    /**
     * Get or create a Retrofit client for the base URL registered for [type].
     * Uses the default client configuration.
     */
    fun getDefaultClient(type: ApiEnvironment): Retrofit = getOrCreate(defaultClients, type) { createDefaultClient(type) }

    /**
     * Get or create a signed Retrofit client for the base URL registered for [type].
     * Requests are signed with a signature generated from the URL query parameters.
     */
    fun getSignedClient(type: ApiEnvironment): Retrofit = getOrCreate(signedClients, type) { createSignedClient(type) }
}
