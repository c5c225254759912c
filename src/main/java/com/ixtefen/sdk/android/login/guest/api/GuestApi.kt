/*
 * Declares the guest account endpoints on the OAUTH host and wraps each call so that it goes
 * through a IxbeNia-protected Retrofit client. Both public helpers pass a lambda to
 * requestWithIxbeNia, which builds the protected client, creates a GuestApi proxy from it and runs
 * the lambda on that proxy. The lambda runs inside an async job on the IO dispatcher, and its
 * outcome is wrapped by runCatchingError into a Result.
 */
package com.ixtefen.sdk.android.login.guest.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.ixbenia.IxbeNiaApiManager
import com.ixtefen.sdk.android.ixbenia.OnIxbeNiaListener
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.DataResponse
import com.ixtefen.sdk.android.model.transform
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST

internal interface GuestApi {

    @POST("/api/v2/oauth/guest:register")
    suspend fun registerGuest(@Body request: GuestRegisterRequest): Response<DataResponse<GuestRegisterResponse>>

    @POST("/api/v2/oauth/guest/token:grant")
    suspend fun grantGuestToken(@Body request: GuestGrantRequest): Response<DataResponse<AuthTokenResponse>>

    companion object {
        private val retrofit: Retrofit
            get() = RetrofitFactory.getRetrofit(ApiHostType.OAUTH)

        // Runs the call on a IxbeNia-protected client; cancelling the captcha cancels the request.
        suspend fun <R> requestWithIxbeNia(block: suspend GuestApi.() -> R): Result<R> {
            // The getter asks RetrofitFactory again on every access, so the base instance is read
            // once here before the call starts.
            val retrofit = this.retrofit
            return runCatchingError {
                coroutineScope {
                    // The job is a child of coroutineScope, so the scope returns only after the
                    // request finishes or is cancelled.
                    val deferred = async(MSDKDispatchers.IO) {
                        IxbeNiaApiManager.buildIxbeNiaRetrofit(
                            retrofit,
                            object : OnIxbeNiaListener {
                                override fun onCancelled() {
                                    // This cancel targets the async job's own scope, so await
                                    // below ends with a cancellation carrying USER_CANCELLED
                                    // instead of a response.
                                    cancel("IxbeNia captcha cancelled", CommonError.USER_CANCELLED)
                                }
                            }
                        ).create(GuestApi::class.java).block()
                    }
                    deferred.await()
                }
            }
        }

        suspend fun grantGuestToken(uid: String, password: String, responseType: String): Result<AuthTokenResponse> {
            return requestWithIxbeNia {
                // toULong throws for a non-numeric or negative uid such as "-1", and it throws
                // inside the wrapped block.
                grantGuestToken(GuestGrantRequest(uid.toULong(), password, responseType)).unwrap { it }
            }.transform()
        }

        suspend fun registerGuest(password: String): Result<GuestRegisterResponse> {
            return requestWithIxbeNia {
                registerGuest(GuestRegisterRequest(password)).unwrap { it }
            }.transform()
        }
    }
}
