/*
 * Runs a test-mode payment gateway in which each call first reads the current login token and then
 * chains Result2 values, so the first failure from the token, repository or eligibility step goes
 * straight to the callback. connect creates an item order, reports it, then runs startCheckout on
 * a copy of the item carrying the new event id. startCheckout may check eligibility, commits
 * through TestChannelApi and maps the commit into a TransactionInfo. queryOrder and queryHistory
 * read pricing and rebate data, while confirmPayment always reports an unsupported-operation
 * failure.
 */
package com.ixtefen.sdk.android.payment.dummy

import android.app.Activity
import app.payment.billing.ChannelItemParams
import app.payment.billing.ChannelPaymentParams
import app.payment.billing.EventInitInfo
import app.payment.billing.LocalizeResult
import app.payment.billing.PaymentChannelInfo
import app.payment.billing.PaymentDetails
import app.payment.billing.ProductQuantity
import app.payment.billing.PurchaseResult
import app.payment.billing.StoreItem
import com.ixtefen.sdk.android.login.getGuestUIDIfLogin
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.payment.MediatorRegistry
import com.ixtefen.sdk.android.payment.PaymentErrors
import com.ixtefen.sdk.android.payment.PaymentFacade
import com.ixtefen.sdk.android.payment.PaymentGateway
import com.ixtefen.sdk.android.payment.model.TransactionInfo
import com.google.auto.service.AutoService
import com.ixtefen.sdk.android.executor.MSDKDispatchers as IoDispatchers
import app.net.helpers.withMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.lifecycle.lifecycleScope
import v1.Logger2
import app.payment3.TestModePayment
import msdk.ErrorCodes
import app.payment.PaymentRepository
import app.callback.Result2
import app.callback.ResultCallback
import auth.session.LoginSession
import java.util.Locale

/**
 * AutoService generates the ServiceLoader registration, so this class is found as a PaymentGateway
 * implementation without being referenced directly.
 */
@AutoService(PaymentGateway::class)
internal class DummyPaymentMediator : TestModePayment() {

  private val callbacks = mutableMapOf<Any?, Any?>()

  override fun connect(activity: Activity, params: StoreItem, callback: PaymentFacade.InitCallback) {
    // Main.immediate runs the coroutine at once when already on the main thread, so the token
    // lookup starts without waiting for a later dispatch.
    activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
      val result = when (val tokenResult = LoginSession.currentToken()) {
        is Result2.Success -> {
          val authToken = tokenResult.data
          // The order request runs on the IO dispatcher, and the result is handled back on the
          // main dispatcher.
          withContext(IoDispatchers.IO) {
            PaymentRepository().createItemOrder(authToken, ChannelItemParams.create(params))
          }
        }
        is Result2.Failure -> tokenResult
      }

      when (result) {
        is Result2.Success -> {
          val eventInfo = result.data
          // The same callback later gets onResult from startCheckout, so callers see the init
          // result first and then the checkout result.
          callback.onInitResult(Result2.Success(EventInitInfo(eventInfo)))
          // Start checkout immediately
          val newItem = params
            .toBuilder()
            .apply { eventId = eventInfo.eventTransactionId }
            .build()
          // The copied item carries the order's eventTransactionId as eventId; the original params
          // object is left as it was.
          startCheckout(activity, newItem, callback)
        }
        is Result2.Failure -> {
          callback.onInitResult(result)
        }
      }
    }
  }

  override fun queryOrder(activity: Activity, params: PaymentDetails, callback: ResultCallback) {
    activity.lifecycleScope.launch(Dispatchers.Main) {
      val pricingResult = when (val tokenResult = LoginSession.currentToken()) {
        is Result2.Success -> PaymentRepository().fetchPricing(
          token = tokenResult.data,
          params = ChannelPaymentParams.create(params)
        )
        is Result2.Failure -> tokenResult
      }
      val result = when (pricingResult) {
        is Result2.Success -> {
          // Providers with no denominations are dropped; for example, three providers of which two
          // are empty leave one, while all empty gives PAYMENT_CHANNEL_NOT_FOUND.
          val providers = pricingResult.data.filter { it.denominations.isNotEmpty() }
          if (providers.isEmpty()) {
            Result2.Failure(PaymentErrors.GoogleBillingErrors.PAYMENT_CHANNEL_NOT_FOUND)
          } else {
            Result2.Success(
              PaymentChannelInfo(
                params,
                providers,
                LocalizeResult.NOT_SPECIFIED
              )
            )
          }
        }
        is Result2.Failure -> pricingResult
      }
      callback.onResult(result)
    }
  }

  override fun startCheckout(activity: Activity, params: StoreItem, callback: PaymentFacade.ResultCallback) {
    activity.lifecycleScope.launch(Dispatchers.Main) {
      val eligibilityResult = when (val tokenResult = LoginSession.currentToken()) {
        is Result2.Success -> {
          val authToken = tokenResult.data
          // An empty title skips the server eligibility request, and the token passes on unchanged
          // to the commit step.
          if (params.title.isEmpty()) {
            Logger2.d("region param is empty, skipping eligibility check")
            Result2.Success(authToken)
          } else {
            checkEligibility(params, activity, authToken)
          }
        }
        is Result2.Failure -> tokenResult
      }
      // The commit uses the token returned by the eligibility step, which is the same token read
      // above.
      val commitResult = when (eligibilityResult) {
        is Result2.Success -> TestChannelApi.commitWithToken(eligibilityResult.data, params)
        is Result2.Failure -> eligibilityResult
      }
      val result = when (commitResult) {
        is Result2.Success -> commitResult.data.let {
          // The second TransactionInfo field is always 1 here; the other fields are copied from
          // the commit response.
          Result2.Success(TransactionInfo(it.commitTxnId, 1, it.remainingDays, it.rebateCardId, it.appPointAmount, it.itemName, it.itemIconUrl))
        }
        is Result2.Failure -> commitResult
      }
      // The same ProductQuantity(null, 5) is sent with every outcome, failures included.
      callback.onResult(result, ProductQuantity(null, 5))
    }
  }

  override fun confirmPayment(activity: Activity, title: String, params: PaymentDetails, callback: PaymentFacade.ResultCallback) {
    activity.lifecycleScope.launch {
      MediatorRegistry.getSessionHandle()

      // Whatever state the session holds, this path always reports failure with an empty quantity.
      val msdkErr = ErrorCodes.UNSUPPORTED_OPERATION.withMessage("Payment UI module is not found")
      callback.onResult(Result2.Failure(msdkErr), ProductQuantity.empty())
    }
  }

  override fun queryHistory(activity: Activity, startTime: Long, endTime: Long, locale: Locale, rebateIds: List<String>, callback: ResultCallback) {
    // The token lookup and rebate request both run on IO, and only the callback is moved to the
    // main thread below.
    activity.lifecycleScope.launch(IoDispatchers.IO) {
      val result = when (val tokenResult = LoginSession.currentToken()) {
        is Result2.Success -> PaymentRepository().fetchRebateOptions(tokenResult.data, startTime, endTime, locale, rebateIds)
        is Result2.Failure -> tokenResult
      }
      withContext(Dispatchers.Main) {
        callback.onResult(result)
      }
    }
  }

  override fun queryBalance(activity: Activity, startTime: Long, endTime: Long, callback: ResultCallback) {
    // Answers synchronously on the caller's thread with two empty lists and needs no token.
    callback.onResult(Result2.Success(PurchaseResult(emptyList(), emptyList())))
  }

  companion object {
    /**
     * Sends a payment request with the guest UID from getGuestUIDIfLogin, which may be null, and
     * returns the same token when the server marks the item eligible. Otherwise it returns a
     * server-constraint-denied error whose message names the item's title as the region and ends
     * with the server's reason.
     */
    private suspend fun checkEligibility(storeItem: StoreItem, activity: Activity, token: AuthToken): Result2<AuthToken> {
      val loginPayload: String? = getGuestUIDIfLogin()
      val result = PaymentRepository().submitPaymentRequest(token, loginPayload, ChannelItemParams.create(storeItem), "", storeItem.itemId, storeItem.count)
      val errMsg = "Payment not allowed in region: ${storeItem.title}, currency: ${""}, reason: "
      return when (result) {
          is Result2.Success -> {
              val data = result.data
              if (data.isEligible) Result2.Success(token)
              else Result2.Failure(PaymentErrors.getServerConstraintDeniedError().withMessage("" + errMsg + data.reason))
          }

          is Result2.Failure -> result
      }
    }
  }
}
