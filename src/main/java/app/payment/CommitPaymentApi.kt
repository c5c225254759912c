/*
 * Declares the Retrofit form POST that commits a purchase to the server. It returns the raw
 * Response so that callers can inspect both the status and the body.
 */
package app.payment

import com.ixtefen.sdk.android.payment.api.response.CommitPaymentResponse
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

internal interface CommitPaymentApi {
    /**
     * Retrofit leaves out any field whose value is null; callers that omit flags send "1".
     */
    @FormUrlEncoded
    @POST("/api/msdk/v2/pay/google/commit")
    suspend fun commitPayment(
        @Field("access_token") accessToken: String,
        @Field("open_id") openId: String,
        @Field("client_type") clientType: String,
        @Field("app_server_id") appServerId: String,
        @Field("app_role_id") appRoleId: String,
        @Field("purchase_data") purchaseData: String,
        @Field("quantity") quantity: String,
        @Field("data_signature") dataSignature: String,
        @Field("user_region") userRegion: String?,
        @Field("display_local_currency") displayLocalCurrency: String?,
        @Field("display_local_currency_amount") displayLocalCurrencyAmount: Long?,
        @Field("game_data") gameData: String?,
        @Field("flag") flags: String = "1",
    ): Response<CommitPaymentResponse>
}
