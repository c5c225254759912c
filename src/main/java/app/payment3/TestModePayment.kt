/*
 * Provides a payment gateway for testing mode in which each overridden operation is rejected:
 * every override here hands its callback an UNSUPPORTED_OPERATION failure and does nothing else.
 */
package app.payment3

import android.app.Activity
import app.payment.billing.PaymentDetails
import app.callback.ResultCallback
import app.callback.Result2 as SdkResult
import com.ixtefen.sdk.android.payment.PaymentGateway
import app.net.helpers.withMessage
import java.util.Locale
import msdk.ErrorCodes

internal abstract class TestModePayment : PaymentGateway {

    /**
     * Calls the callback synchronously, on the calling thread, with a failure carrying a fixed
     * disabled message; nothing is queried or sent.
     */
    private fun notifyDisabled(
        callback: ResultCallback,
    ) = callback.onResult(
        SdkResult.Failure(
            ErrorCodes.UNSUPPORTED_OPERATION
                .withMessage("Disabled in payment testing mode")
        )
    )

    override fun queryItems(
        activity: Activity,
        tdmAppId: Long,
        tdmPaysdkChannel: Long,
        locale: Locale,
        itemIds: List<String>,
        callback: ResultCallback
    ) = notifyDisabled(callback)

    override fun submitOrder(
        activity: Activity,
        params: PaymentDetails,
        callback: ResultCallback
    ) = notifyDisabled(callback)

    override fun updateSubscription(
        activity: Activity,
        region: String,
        renew: Boolean,
        callback: ResultCallback
    ) = notifyDisabled(callback)

    /**
     * Arguments such as the activity and ids are ignored, so invalid values raise no error here.
     */
    override fun restorePurchases(activity: Activity, callback: ResultCallback) =
        notifyDisabled(callback)

    override fun redeemCode(
        activity: Activity, tdmPaysdkChannel: Long?, tdmAppId: Long, userId: Long,
        callback: ResultCallback
    ) = notifyDisabled(callback)

}
