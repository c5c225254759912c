package app.network

import app.callback.Result2
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import kotlinx.coroutines.withContext
import msdk.ErrorCodes
import okhttp3.Request

/**
 * Resolves a page address through the SDK's client stack: the address itself when its host
 * answers, the address on its registered backup host when the host times out or is unknown
 * (ClientFactory's retry), a network error otherwise.
 */
object UrlResolver {
    suspend fun resolve(url: String): Result2<String> = withContext(MSDKDispatchers.IO) {
        try {
            ClientFactory.createClient().newCall(Request.Builder().url(url).head().build()).execute()
                .use { Result2.Success(it.request.url.toString()) }
        } catch (e: Exception) {
            Result2.Failure(ErrorCodes.NETWORK_ERROR)
        }
    }
}
