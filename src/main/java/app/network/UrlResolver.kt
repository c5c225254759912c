package app.network

import app.callback.Result2
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.http.HttpClientManager
import msdk.MsdkError

/**
 * This version's name for HttpClientManager.autoSwitchHost: the page address on its host, or on
 * its backup host when the host times out or is unknown.
 */
object UrlResolver {
    suspend fun resolve(url: String): Result2<String> = when (val result = HttpClientManager.autoSwitchHost(url)) {
        is Result.Success -> Result2.Success(result.data)
        is Result.Failure -> Result2.Failure(MsdkError(result.error.code, result.error.message ?: ""))
    }
}
