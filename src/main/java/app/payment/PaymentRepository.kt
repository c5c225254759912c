/*
 * Wraps the payment HTTP endpoints in suspend functions that run on the IO dispatcher and return a
 * Result2 instead of throwing. Each public method builds a fresh PaymentApi, fills the request
 * from an AuthToken, app and build identifiers from BuildInfo, and the caller's parameters, then
 * turns the Retrofit-style response into a value with either unwrapResponse or
 * ResponseUtils.parseBody. The repository keeps no state between calls, so methods can be called
 * in any order. All request methods pass the constant string "2", except fetchCountryInfo, which
 * also takes no token.
 */
package app.payment

import app.callback.Result2
import app.callback.runCatchingSuspend
import com.ixtefen.sdk.android.executor.MSDKDispatchers as IoDispatchers
import app.device.BuildInfo
import app.device.LocaleUtils.toStringCompat
import app.net.helpers.ResponseUtils
import app.net.helpers.withMessage
import app.network.ApiEnvironment
import app.network.HttpClientFactory
import app.payment.billing.ChannelItemParams
import app.payment.billing.ChannelPaymentParams
import app.payment2.unwrapResponse
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.payment.api.response.EventPricingResponse
import com.ixtefen.sdk.android.payment.api.response.LessIsMoreEventsResponse
import com.ixtefen.sdk.android.payment.api.response.toPaymentItems
import kotlinx.coroutines.withContext
import msdk.ErrorCodes
import java.util.Locale

/**
 * Holds no fields; every request method works only from its arguments and BuildInfo.
 */
internal class PaymentRepository {
    /**
     * Called anew inside every request method's runCatchingSuspend block, so failures while
     * building the client fall inside that block too.
     */
    private fun createApi(): PaymentApi {
        val client = HttpClientFactory.getDefaultClient(ApiEnvironment.COMMON)
        return client.create(PaymentApi::class.java)
    }

    /**
     * Sends the item parameters to the cancelEvent endpoint; a null openId is sent as an empty
     * string, and the start and end times are sent as their decimal strings.
     */
    suspend fun submitPurchase(token: AuthToken, params: ChannelItemParams) =
        withContext(IoDispatchers.IO) {
            runCatchingSuspend {
                val api = createApi()
                val response =
                    api.cancelEvent(
                        token.accessToken,
                        BuildInfo.getAppId().toString(),
                        "2",
                        params.startTime.toString(),
                        params.endTime.toString(),
                        BuildInfo.getBuildNumber().toString(),
                        token.openId.orEmpty(),
                        params.itemId,
                        params.eventId,
                        params.channelId,
                        params.description
                    )
                // The raw response is returned through unwrapResponse rather than parseBody, so no
                // mapping of the body happens here.
                response.unwrapResponse()
            }
        }

    /**
     * Requests the app's items for a time window and locale; itemIds are joined into one
     * comma-separated string, and originalPlatform is sent as the login platform.
     */
    suspend fun fetchAppItems(
        token: AuthToken,
        startTime: Long,
        endTime: Long,
        locale: Locale,
        itemIds: List<String>,
    ) = withContext(IoDispatchers.IO) {
        runCatchingSuspend {
            val api = createApi()
            val response =
                api.getAppItems(
                    token.accessToken,
                    locale.toStringCompat(),
                    BuildInfo.getAppId().toString(),
                    token.openId.orEmpty(),
                    BuildInfo.getBuildNumber().toString(),
                    token.originalPlatform.toString(),
                    "2",
                    startTime.toString(),
                    endTime.toString(),
                    JoinUtils.join(itemIds, ",")
                )
            // Maps the body's data to payment items with toPaymentItems.
            ResponseUtils.parseBody(response, {
                it.data.toPaymentItems()
            }, null)
        }
    }

    /**
     * Unlike fetchAppItems, this sends getEffectiveLoginPlatform() as the platform, and joins
     * tags, optionalIds and categories into separate comma-separated strings.
     */
    suspend fun fetchPricing(token: AuthToken, params: ChannelPaymentParams) =
        withContext(IoDispatchers.IO) {
            runCatchingSuspend {
                val api = createApi()
                val response =
                    api.getPricing(
                        token.accessToken,
                        params.locale.toStringCompat(),
                        BuildInfo.getAppId().toString(),
                        token.openId.orEmpty(),
                        BuildInfo.getBuildNumber().toString(),
                        token.getEffectiveLoginPlatform().toString(),
                        "2",
                        params.startTime.toString(),
                        params.endTime.toString(),
                        params.channelId,
                        JoinUtils.join(params.tags, ","),
                        JoinUtils.join(params.optionalIds, ","),
                        JoinUtils.join(params.categories, ",")
                    )
                ResponseUtils.parseBody(response, {
                    // The requested channelId is passed to the mapper so the resulting channel
                    // list is built for that channel.
                    it.toPaymentChannelList(params.channelId)
                }, null)
            }
        }

    /**
     * Needs no AuthToken: it sends the build's own app id from BuildInfo alongside the appId
     * argument and the region.
     */
    suspend fun fetchCountryInfo(appId: String, region: String): Result2<LessIsMoreEventsResponse> =
        withContext(IoDispatchers.IO) {
            val result = runCatchingSuspend {
                val api = createApi()
                val response =
                    api.getLessIsMoreEventsConfig(
                        BuildInfo.getAppId().toString(),
                        appId,
                        region
                    )
                ResponseUtils.parseBody(response, { it }, null)
            }
            // Only a successful parse is inspected further; for example, a body whose error is
            // "bad region" becomes Failure(SERVER_ERROR with message "bad region"), while an empty
            // error keeps it as Success. Earlier failures pass through unchanged.
            when (result) {
                is Result2.Success -> {
                    val value = result.data
                    // A non-empty error field in a successful response is reported as a failure
                    when {
                        value.error.isNotEmpty() -> Result2.Failure(ErrorCodes.SERVER_ERROR.withMessage(value.error))
                        else -> Result2.Success(value)
                    }
                }

                is Result2.Failure -> result
            }
        }

    /**
     * Returns the EventPricingResponse body as-is through the identity mapper; params.title is
     * sent as the last request field.
     */
    suspend fun fetchPaymentDetails(
        token: AuthToken,
        params: ChannelPaymentParams
    ): Result2<EventPricingResponse> =
        withContext(IoDispatchers.IO) {
            runCatchingSuspend {
                val api = createApi()
                val response =
                    api.getEventPricing(
                        token.accessToken,
                        token.openId.orEmpty(),
                        BuildInfo.getAppId().toString(),
                        "2",
                        params.startTime.toString(),
                        params.endTime.toString(),
                        token.getEffectiveLoginPlatform().toString(),
                        BuildInfo.getBuildNumber().toString(),
                        params.locale.toStringCompat(),
                        params.channelId,
                        params.title
                    )
                ResponseUtils.parseBody(response, { it }, null)
            }
        }

    /**
     * Same inputs as fetchAppItems, but calls getRebates and sends openId before the app id.
     */
    suspend fun fetchRebateOptions(
        token: AuthToken,
        startTime: Long,
        endTime: Long,
        locale: Locale,
        itemIds: List<String>,
    ) = withContext(IoDispatchers.IO) {
        runCatchingSuspend {
            val api = createApi()
            val response =
                api.getRebates(
                    token.accessToken,
                    token.openId.orEmpty(),
                    BuildInfo.getAppId().toString(),
                    token.originalPlatform.toString(),
                    "2",
                    startTime.toString(),
                    endTime.toString(),
                    locale.toStringCompat(),
                    JoinUtils.join(itemIds, ",")
                )
            ResponseUtils.parseBody(response, {
                // Converts each rebate in the body to a rebate option, keeping the body's order;
                // an empty rebates list gives an empty result.
                it.rebates.map { e ->
                    e.toRebateOption()
                }
            }, null)
        }
    }

    /**
     * Same argument order as submitPurchase, but calls initEvent and sends params.title where
     * submitPurchase sends params.description.
     */
    suspend fun createItemOrder(token: AuthToken, params: ChannelItemParams) =
        withContext(IoDispatchers.IO) {
            runCatchingSuspend {
                val api = createApi()
                (
                    api.initEvent(
                        token.accessToken,
                        BuildInfo.getAppId().toString(),
                        "2",
                        params.startTime.toString(),
                        params.endTime.toString(),
                        BuildInfo.getBuildNumber().toString(),
                        token.openId.orEmpty(),
                        params.itemId,
                        params.eventId,
                        params.channelId,
                        params.title
                    )
                ).unwrapResponse()
            }
        }

    /**
     * Calls the redeemRebate endpoint with the voucher code and channel; a null amount stays null
     * instead of becoming the string "null", and the parsed body is returned unchanged.
     */
    suspend fun queryVoucher(token: AuthToken, voucherCode: String, channelId: String, amount: Long?) =
        withContext(IoDispatchers.IO) {
            runCatchingSuspend {
                val api = createApi()
                val response = api.redeemRebate(
                    token.accessToken,
                    "2",
                    voucherCode,
                    channelId,
                    amount?.toString()
                )
                ResponseUtils.parseBody(response, {
                    it
                }, null)
            }
        }

    /**
     * orderId and amount may be null and are passed on as null. callbackUrl and redirectUrl are
     * sent together with params.title and params.channelId.
     */
    suspend fun submitPaymentRequest(
        token: AuthToken,
        orderId: String?,
        params: ChannelItemParams,
        callbackUrl: String,
        redirectUrl: String,
        amount: Int?
    ) = withContext(IoDispatchers.IO) {
        runCatchingSuspend {
            val api = createApi()
            // Unlike the other methods, openId is not replaced by an empty string here: a null
            // openId throws NullPointerException inside the runCatchingSuspend block.
            val response = api.checkEligibility(
                token.accessToken,
                token.openId!!,
                token.originalPlatform.toString(),
                orderId,
                params.title,
                callbackUrl,
                redirectUrl,
                amount?.toString(),
                BuildInfo.getAppId().toString(),
                "2",
                params.channelId
            )
            response.unwrapResponse()
        }
    }
}
