/*
 * Runs one denomination purchase as a transparent, screen-high activity that hosts a
 * DenominationPopupWindow. The transaction key and request params come from the launch intent, or
 * from saved state on recreation, and the activity finishes at once if either is missing. loadData
 * queries the channels and fills the popup. Choosing an item closes the popup and starts checkout
 * through the payment mediator. Every ending (empty result, user dismissal, checkout result) goes
 * through finishTransaction, which delivers the result for the stored record and then finishes.
 * The popup is only shown after the window first gains focus.
 */
package com.ixtefen.sdk.android.payment.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.callback.Result2 as Result
import com.ixtefen.sdk.android.exts.getSize
import com.ixtefen.sdk.android.payment.PaymentErrors as PaymentError
import com.ixtefen.sdk.android.payment.PaymentFacade
import com.ixtefen.sdk.android.payment.PaymentModuleRegistry
import app.payment.billing.PaymentItem as Denomination
import app.payment.billing.PaymentChannelInfo
import app.payment.billing.ProductQuantity
import app.payment.billing.PaymentDetails as PaymentInfoRequestParams
import app.payment.billing.StoreItem
import payment.cache.RedeemCache
import com.ixtefen.sdk.android.payment.ui.databinding.ActivityDenominationBinding

internal class DenominationActivity : AppCompatActivity(),
    DenominationPopupWindow.Callback {

    companion object {
        private const val KEY_TRANSACTION = "extra_transaction_key"
        private const val KEY_REQ_PARAMS = "extra_req_params"
        private const val KEY_WINDOW_TITLE = "extra_window_title"

        /**
         * onCreate reads the params back as a Parcelable, so whatever is passed here must
         * round-trip through the intent that way.
         */
        fun start(
            activity: Activity,
            transactionKey: String,
            title: String,
            params: PaymentInfoRequestParams
        ) {
            val intent = Intent(activity, DenominationActivity::class.java)
            intent.putExtra(KEY_TRANSACTION, transactionKey)
            intent.putExtra(KEY_REQ_PARAMS, params)
            intent.putExtra(KEY_WINDOW_TITLE, title)
            activity.startActivity(intent)
        }
    }

    /**
     * These are assigned only after validation in onCreate, so they stay uninitialized whenever
     * onCreate returns early.
     */
    private lateinit var transactionKey: String
    private lateinit var binding: ActivityDenominationBinding
    private lateinit var paymentRequestParams: PaymentInfoRequestParams
    private lateinit var progress: View
    private lateinit var popupWindow: DenominationPopupWindow
    private var title: String = ""

    /**
     * Shows the popup's progress state and then queries. On failure it toasts the error code and
     * message and wires retry to rerun with the same params. On success only the first channel is
     * used, and a missing channel or an empty denomination list ends the transaction with
     * PRODUCT_SKU_NOT_FOUND.
     */
    private fun loadData(payRequestParams: PaymentInfoRequestParams) {
        popupWindow.showProgressBar()
        PaymentModuleRegistry.paymentMediator.queryOrder(this, payRequestParams) { result ->
            when (result) {
                is Result.Failure -> {
                    Toast.makeText(this, "(${result.error.code}) ${result.error.message}", Toast.LENGTH_SHORT).show()
                    popupWindow.showRetryButton()
                    popupWindow.setOnRetryClick { loadData(payRequestParams) }
                }

                is Result.Success -> {
                    // This is an unchecked cast, so a data object of any other type throws
                    // ClassCastException here.
                    val response = result.data as PaymentChannelInfo
                    val cardChannel = response.channels.firstOrNull()
                    if (cardChannel != null && cardChannel.denominations.isNotEmpty()) {
                        popupWindow.hideItemPlaceHolder()
                        popupWindow.addMenuItems(cardChannel.denominations)
                    } else {
                        finishTransaction(Result.Failure(PaymentError.PRODUCT_SKU_NOT_FOUND))
                    }
                }
            }
        }
    }

    /**
     * This getter reads the mediator's repository on every access instead of caching it.
     */
    private val transactionRecord get() = PaymentModuleRegistry.paymentMediator.eventRepository

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The same keys as the intent extras are used, so onCreate can read either source with
        // identical constants.
        outState.putString(KEY_TRANSACTION, transactionKey)
        outState.putParcelable(KEY_REQ_PARAMS, paymentRequestParams)
        outState.putString(KEY_WINDOW_TITLE, title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val key: String?
        val params: PaymentInfoRequestParams?

        if (savedInstanceState == null) {
            key = intent.getStringExtra(KEY_TRANSACTION)
            // API 33 and up use the typed lookup. Older versions use the untyped one with a safe
            // cast, so a wrong type becomes null and leads to finish().
            params = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(KEY_REQ_PARAMS, PaymentInfoRequestParams::class.java)
            } else {
                intent.getParcelableExtra<Parcelable>(KEY_REQ_PARAMS) as? PaymentInfoRequestParams
            }
            title = intent.getStringExtra(KEY_WINDOW_TITLE) ?: ""
        } else {
            key = savedInstanceState.getString(KEY_TRANSACTION)
            params = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getParcelable(KEY_REQ_PARAMS, PaymentInfoRequestParams::class.java)
            } else {
                savedInstanceState.getParcelable<Parcelable>(KEY_REQ_PARAMS) as? PaymentInfoRequestParams
            }
            // The default of "" matches the intent branch, so title is never null whichever source
            // is used.
            title = savedInstanceState.getString(KEY_WINDOW_TITLE, "")
        }

        // An empty key is rejected the same way as a missing one.
        if (key.isNullOrEmpty() || params == null) {
            finish()
            return
        }

        //  Save properties
        transactionKey = key
        paymentRequestParams = params

        //  Prepare UI
        binding = ActivityDenominationBinding.inflate(layoutInflater)
        // Stretching the root to the window height with a transparent background leaves only the
        // centred popup visible.
        binding.root.minimumHeight = windowManager.getSize().y
        binding.root.setBackgroundColor(Color.TRANSPARENT)
        setContentView(binding.root)
        progress = binding.progressView
        popupWindow = DenominationPopupWindow(binding.root, this)
        popupWindow.setHeaderText(getString(com.ixtefen.sdk.android.R.string.topup, title))
        popupWindow.setCallback(this)

        //  A dismiss not triggered by an item click counts as user cancellation
        popupWindow.setOnDismissListener {
            // onItemClicked sets closedByCode before dismissing, so an item choice never reports a
            // cancellation.
            if (!popupWindow.closedByCode) {
                finishTransaction(Result.cancelled())
            }
        }

        //  Start process
        loadData(params)
    }

    override fun onResume() {
        super.onResume()
        // A new RedeemCache is created and its redeem time cleared on every resume, not just the
        // first.
        val redeemCache = RedeemCache()
        redeemCache.clearRedeemTime()
    }

    //  Shows the popup once the window first gets focus
    private var showWindow: Runnable? = Runnable {
        popupWindow.showAtLocation(binding.root, Gravity.CENTER, 0, 0)
        showWindow = null
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            showWindow?.run()
        }
    }

    private fun dismiss() {
        popupWindow.dismiss()
    }

    override fun onItemClicked(item: Denomination) {
        // This flag must be set before dismiss() so the dismiss listener sees it whenever it
        // fires.
        popupWindow.closedByCode = true
        dismiss()
        // The purchase takes the item and, from the request, server, role, locale, region and
        // top-up limit.
        StoreItem.StoreItemBuilder(item.itemId).apply {
            startTime = paymentRequestParams.startTime
            endTime = paymentRequestParams.endTime
            locale = paymentRequestParams.locale
            itemId = paymentRequestParams.title
            count = paymentRequestParams.maxCount
        }.build().doPurchase()
    }

    private fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // onCreate can finish before progress is assigned, and calling hideProgress then would
        // throw, so the isInitialized check guards it.
        if (::progress.isInitialized) hideProgress()
    }

    private fun hideProgress() {
        progress.visibility = View.GONE
    }

    private fun StoreItem.doPurchase() {
        // The full-screen progress stays visible until the checkout callback hides it.
        showProgress()
        PaymentModuleRegistry.paymentMediator.startCheckout(
            this@DenominationActivity,
            this,
            object : PaymentFacade.ResultCallback {
                // The quantity reported by checkout is forwarded so finishTransaction can update
                // eligibility before delivering the result.
                override fun onResult(result: Result<*>, quantity: ProductQuantity) {
                    hideProgress()
                    finishTransaction(result, quantity)
                }
            })
    }

    private fun finishTransaction(result: Result<*>, extra: ProductQuantity? = null) {
        //  Trigger SDK callback. At this point, this transaction is finished from SDK point of view
        transactionRecord.removeRecord(transactionKey)?.let {
            // Eligibility is updated only when a quantity with a non-null item was supplied, which
            // happens on the checkout path. This always happens before the result is delivered.
            extra?.item?.let(it::updateEligibility)
            it.deliverResult(result)
        }
        //  Finish activity. At this point, Payment plugin UI is fully finished
        finish()
    }
}
