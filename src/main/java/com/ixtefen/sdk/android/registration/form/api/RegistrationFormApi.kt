/*
 * Declares Retrofit GET endpoints for a game's local requirement and a user's requirement info,
 * and wraps them in companion functions that return Result values. Each companion call builds the
 * service from the OAUTH host's Retrofit and sends the request with app_id defaulted from
 * MetaDataProvider. It passes the response through unwrap inside runCatchingError, and transform
 * then turns that into the Result.
 */
package com.ixtefen.sdk.android.registration.form.api

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.http.ApiHostType
import com.ixtefen.sdk.android.http.RetrofitFactory
import com.ixtefen.sdk.android.model.DataResponse
import com.ixtefen.sdk.android.model.transform
import com.ixtefen.sdk.android.exts.unwrap
import com.ixtefen.sdk.android.runCatchingError
import com.ixtefen.sdk.android.utils.MetaDataProvider

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

internal interface RegistrationFormApi {

    @GET("/api/v1/game/local-requirement")
    suspend fun gameRequirement(
        @Query("app_id") appId: Int = MetaDataProvider.getAppIdInt(),
        @Query("region") region: String
    ): Response<DataResponse<GameRequirementResponse>>

    @GET("/api/v1/game/local-requirement/user-info")
    suspend fun userRequirement(
        @Query("app_id") appId: Int = MetaDataProvider.getAppIdInt(),
        @Query("region") region: String,
        @Query("access_token") accessToken: String
    ): Response<DataResponse<UserRequirementResponse>>

    companion object {
        // This is a getter rather than a stored value, so each access calls getRetrofit and create
        // again; nothing is cached here.
        private val retrofit: RegistrationFormApi
            get() =
                RetrofitFactory.getRetrofit(ApiHostType.OAUTH).create(RegistrationFormApi::class.java)

        suspend fun getGameRequirement(region: String): Result<GameRequirementResponse> = runCatchingError {
            retrofit.gameRequirement(region = region).unwrap()
        }.transform()

        suspend fun getUserRequirement(
            region: String,
            accessToken: String
        ): Result<UserRequirementResponse> = runCatchingError {
            retrofit.userRequirement(region = region, accessToken = accessToken).unwrap()
        }.transform()
    }
}
