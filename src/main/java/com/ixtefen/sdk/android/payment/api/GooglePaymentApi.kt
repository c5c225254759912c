/*
 * Declares the Retrofit call that posts a Google purchase to the commit endpoint as form-encoded
 * fields and returns the raw Response for the caller to unwrap.
 */
package com.ixtefen.sdk.android.payment.api

import com.ixtefen.sdk.android.payment.api.response.CommitPaymentResponse
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface GooglePaymentApi {

    @FormUrlEncoded
    @POST("/api/msdk/v2/pay/google/commit")
    suspend fun commitPayment(
        @Field("access_token") token: String,
        @Field("open_id") openId: String,
        @Field("client_type") clientType: String,
        @Field("app_server_id") serverId: String,
        @Field("app_role_id") roleId: String,
        @Field("purchase_data") purchaseData: String,
        @Field("quantity") quantity: String,
        @Field("data_signature") dataSignature: String,
        @Field("flag") flag: String,
        @Field("user_region") userRegion: String?,
        @Field("display_local_currency") currency: String?,
        @Field("display_local_currency_amount") priceAmount: Long?,
    ): Response<CommitPaymentResponse>

}
