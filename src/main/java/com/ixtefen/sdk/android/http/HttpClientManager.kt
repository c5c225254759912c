package com.ixtefen.sdk.android.http

import app.network.ClientFactory
import app.network.HostPredicate
import app.network.UserAgent
import app.callback.SdkCore
import msdk.MsdkConfig
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.model.CommonError
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * This version's name for the SDK's one client stack, app.network.ClientFactory: the same user
 * agent, cookies, backup hosts and HTTP log serve both versions.
 */
object HttpClientManager {

    private val sharedClient by lazy { ClientFactory.createClient() }

    fun buildClient(vararg interceptors: Interceptor): OkHttpClient.Builder =
        ClientFactory.createClient(*interceptors).newBuilder()

    fun sharedClient(): OkHttpClient = sharedClient

    fun getUserAgent(): String = UserAgent.userAgent

    fun addBackupHostProvider(provider: BackupHostProvider) {
        ClientFactory.registerHost(HostPredicate(provider::getBackupHost))
    }

    /**
     * Gives [url] when its host answers, the url on its backup host when the host times out or is
     * unknown, and a failure otherwise. A host the settings give (SdkUnity.overrideHost) stands in
     * for the url's own host.
     */
    suspend fun autoSwitchHost(url: String): Result<String> = withContext(Dispatchers.IO) {
        val settingsHost = MsdkConfig().resolveUrl().toHttpUrlOrNull()?.takeIf { SdkCore.configs.primaryHost.isNotEmpty() }
        val httpUrl = url.toHttpUrlOrNull()?.let { own ->
            settingsHost?.let { own.newBuilder().scheme(it.scheme).host(it.host).port(it.port).build() } ?: own
        } ?: return@withContext Result.Failure(CommonError.INVALID_PARAMETERS)
        try {
            OkHttpClient().newCall(Request.Builder().url(httpUrl).head().build()).execute().close()
            Result.Success(settingsHost?.let { httpUrl.toString() } ?: url)
        } catch (e: Exception) {
            val backupHost = ClientFactory.backupHostFor(httpUrl.host)
            if ((e is SocketTimeoutException || e is UnknownHostException) && backupHost != null) {
                Result.Success(httpUrl.newBuilder().host(backupHost).build().toString())
            } else {
                Result.Failure(CommonError.NETWORK_EXCEPTION)
            }
        }
    }
}
