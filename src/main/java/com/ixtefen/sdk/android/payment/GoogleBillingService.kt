package com.ixtefen.sdk.android.payment

import com.ixtefen.sdk.android.model.PlatformType
import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.flatMapResults
import com.ixtefen.sdk.android.googleplay.utils.GooglePlayServiceChecker
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.AccountManager
import com.ixtefen.sdk.android.login.activeToken
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.payment.api.response.CommitPaymentResponse
import com.ixtefen.sdk.android.payment.ext.pickPaymentChannelByPlatformId
import com.ixtefen.sdk.android.payment.model.ConsumptionFailure
import com.ixtefen.sdk.android.payment.model.Denomination
import com.ixtefen.sdk.android.payment.model.OneTimeProduct
import com.ixtefen.sdk.android.payment.model.PaymentChannel
import com.ixtefen.sdk.android.payment.model.PaymentEligibility
import com.ixtefen.sdk.android.payment.model.Product
import com.ixtefen.sdk.android.payment.model.PurchaseRequestParams
import com.ixtefen.sdk.android.payment.model.PurchasedItemInfo
import com.ixtefen.sdk.android.payment.model.ScanResult
import com.ixtefen.sdk.android.payment.model.SubscriptionProduct
import com.ixtefen.sdk.android.payment.storage.PendingPaymentCacheStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds no per-purchase state of its own apart from the pending-commit cache; everything tied to a
 * single purchase lives in transactionRecord or in the mediator's paymentCache, so several flows
 * can look each other's data up by key.
 */
internal class GoogleBillingService(
    private val mediator: GooglePaymentMediator,
    private val transactionRecord: TransactionRecord,
) : BillingService {

    /**
     * Created on first use with onPurchasesUpdate as its update listener, so every billing flow
     * launched through it reports back to this instance; onTransactionFinish closes it when no
     * transactions remain.
     */
    private val billingApi: GoogleBillingAPI by lazy {
        GoogleBillingAPI(::onPurchasesUpdate)
    }

    /**
     * Tracks when each pending purchase token was last committed: consumePurchase writes the time
     * when the backend answers code 3, and processPurchases reads it to skip recommitting a token
     * that is still inside its interval.
     */
    private val pendingPaymentCacheStorage by lazy {
        PendingPaymentCacheStorage()
    }

    /**
     * Returns Result.SUCCESS as soon as the flow is launched; the purchase outcome is delivered
     * later through the transaction record's notifyCallback from the update listener. Each failed
     * check returns early, and the payment step is raised (2, 3, 4) as the checks pass.
     */
    override suspend fun purchase(
        activity: Activity,
        transactionKey: String,
        token: AuthToken,
        params: PurchaseRequestParams,
        callback: PaymentManager.PurchaseCallback,
    ): Result<String> {
        // A Play services failure is returned unchanged, before any step is recorded.
        val serviceState = GooglePlayServiceChecker.getServiceState(true)
        if (serviceState is Result.Failure) {
            return serviceState
        }

        transactionRecord.updatePaymentStep(
            transactionKey, 2
        )
        // Queries only the requested item id, using the product type chosen for this denomination.
        val productResult = billingApi.queryProductDetails(
            skuType = getSkuType(params.denomination),
            productIds = listOf(params.denomination.itemId),
        )
        // A successful query that lacks the exact product id still fails with PRODUCT_NOT_FOUND.
        val itemInfo: Product = when (productResult) {
            is Result.Failure -> {
                return productResult
            }

            is Result.Success -> productResult.data.find {
                it.productId == params.denomination.itemId
            } ?: return Result.Failure(PaymentError.PRODUCT_NOT_FOUND)
        }

        // block the purchase when the localized currency code differs from the store's one
        val displayPriceCurrencyCode = params.denomination.priceCode
        // Applies only to localized denominations that carry a currency code; for example,
        // priceCode "USD" against a store currency of "EUR" fails with PAYMENT_NOT_ELIGIBLE, while
        // an empty priceCode skips the check.
        if (params.denomination.localized && displayPriceCurrencyCode.isNotEmpty() && itemInfo.priceCurrencyCode != displayPriceCurrencyCode) {
            return Result.Failure(
                PaymentError.PAYMENT_NOT_ELIGIBLE.withCauseMessage(
                    message = "Detect incorrect currency code"
                )
            )
        }

        // Only guest logins send a guest UID to the eligibility check; every other platform sends
        // null.
        val gopUID = if (token.loginPlatform == PlatformType.GUEST) {
            AccountManager(activity).getGuestUID()
        } else {
            null
        }

        // skip payment eligibility check when the region is unknown
        val purchaseActionResult = if (params.region.isNotEmpty()) {
            // Step 3 is recorded only on this branch, so a purchase without a region moves
            // straight from step 2 to step 4.
            transactionRecord.updatePaymentStep(
                transactionKey,
                3
            )
            // The check receives the store currency and product id, not the denomination's own
            // values, so it judges what Play will actually charge.
            when (val eligibilityResponse = mediator.gopService.validatePurchaseEligibility(
                token = token,
                uuid = gopUID,
                params = params,
                paymentCurrency = itemInfo.priceCurrencyCode,
                inGameItemId = itemInfo.productId,
                topupLimit = params.topupLimit
            )) {
                is Result.Success -> {
                    val eligibilityResult = eligibilityResponse.data
                    val eligibility = PaymentEligibility(
                        response = eligibilityResult,
                        currencyCode = itemInfo.priceCurrencyCode,
                        priceAmountMicros = itemInfo.priceAmountInMicros,
                    )
                    // The eligibility answer is stored on the record before it is checked, so
                    // ineligible answers are kept too; if no record exists for the key, nothing is
                    // stored.
                    mediator.transactionRecord.getPurchaseTransactionRecord(transactionKey)
                        ?.paymentEligibilityResponse = eligibility
                    if (eligibilityResult.eligible) {
                        Result.Success(eligibilityResult)
                    } else {
                        Result.Failure(
                            PaymentError.PAYMENT_NOT_ELIGIBLE.withCauseMessage(
                                message = "Payment is not allowed in this region: ${params.region}" +
                                        " with the currency: ${itemInfo.priceCurrencyCode}" +
                                        ", reason: ${eligibilityResult.reason}"
                            )
                        )
                    }
                }

                is Result.Failure -> eligibilityResponse
            }
        } else Result.SUCCESS

        // Covers both a failed eligibility call and an eligible == false answer.
        if (purchaseActionResult is Result.Failure) {
            return purchaseActionResult
        }

        transactionRecord.updatePaymentStep(
            transactionKey, 4
        )
        // The transaction key goes into the billing flow; processPurchases later matches purchases
        // to records through the account id read back from each purchase.
        val purchaseResult = billingApi.launchBillingFlow(
            activity = activity,
            transactionKey = transactionKey,
            productDetails = itemInfo,
            serverId = params.serverId,
            roleId = params.roleId,
            isOfferPersonalized = params.isOfferPersonalized,
        )
        // Billing info and product type are cached only when the launch succeeds; consumePurchase
        // reads the currency, region and micros back, and isSubscription reads the type before
        // querying Play.
        if (purchaseResult is Result.Success) {
            mediator.paymentCache.saveBillingInfoByTransactionKey(
                itemId = itemInfo.productId,
                transactionKey = transactionKey,
                currencyCode = itemInfo.priceCurrencyCode,
                region = params.region,
                priceAmountMicro = itemInfo.priceAmountInMicros
            )
            mediator.paymentCache.saveProductType(
                itemInfo.productId,
                if (itemInfo is OneTimeProduct) "inapp" else "subs",
            )
        }
        // no need keep the billing result
        return Result.SUCCESS
    }

    /**
     * Commits every purchase Play still reports, one after another, and sorts the outcomes into
     * successes and failures instead of stopping at the first error; a failed purchase query fails
     * the whole scan.
     */
    override suspend fun scanPurchaseInventory(
        activity: Activity,
        authToken: AuthToken?,
    ): Result<ScanResult> {
        val serviceState = GooglePlayServiceChecker.getServiceState(true)
        if (serviceState is Result.Failure) {
            return serviceState
        }

        val queryResult = billingApi.queryAllPurchases()
        val purchaseMap: Map<String, List<Purchase>> = when(queryResult) {
            is Result.Failure -> {
                return queryResult
            }
            is Result.Success -> queryResult.data
        }

        val success = mutableListOf<PurchasedItemInfo>()
        val failure = mutableListOf<ConsumptionFailure>()

        // Purchases with no product id are skipped entirely and appear in neither list.
        purchaseMap.values.flatten().forEach { purchase ->
            val itemId = purchase.products.firstOrNull() ?: return@forEach

            // Goes through the same commit, acknowledge and consume path as live purchases; for
            // successes the item id is used as the transaction reference.
            when(val result = consumePurchase(purchase)) {
                is Result.Failure -> ConsumptionFailure(
                    itemId = itemId,
                    error = result.error,
                ).let(failure::add)
                is Result.Success -> PurchasedItemInfo(
                    transactionReference = itemId,
                    purchaseResult = result.data,
                ).let(success::add)
            }
        }

        return Result.Success(ScanResult(success.toList(), failure.toList()))
    }

    /**
     * Listener for billing flow results: OK hands purchases to processPurchases, a user cancel
     * fails the matching record, ITEM_ALREADY_OWNED re-queries and settles owned items, and any
     * other code fails with the numeric response code in the message.
     */
    private fun onPurchasesUpdate(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                processPurchases(purchases)
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> { callbackFailure(purchases, CommonError.USER_CANCELLED) }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> { consumePurchasedProducts() }
            else -> callbackFailure(
                purchases,
                CommonError.UNKNOWN_ERROR.withCauseMessage(
                    "Google billing response code: ${billingResult.responseCode}"
                ),
            )
        }
    }

    /**
     * Finishes one transaction and sends it the error. With no purchase list the latest
     * transaction is used; with a list, the first purchase whose account id finishes a record
     * decides which one.
     */
    private fun callbackFailure(purchases: List<Purchase>?, error: MSDKError) {
        if (purchases == null) {
            // no purchase info, fall back to the latest transaction
            val latestKey = transactionRecord.latestTransaction()?.key ?: return
            transactionRecord.finishTransaction(latestKey)?.let { record ->
                record.notifyCallback(Result.Failure(error))
            }
        } else {
            // The sequence is lazy, so finishTransaction is called only until the first non-null
            // record; records for later purchases stay open.
            val record = purchases.asSequence().filter {
                it.getAccountId() != null
            }.firstNotNullOfOrNull { purchase ->
                transactionRecord.finishTransaction(purchase.getAccountId()!!)
            }
            if (record == null) {
                Logger.i("callback billing failure, no record found")
                return
            }
            record.notifyCallback(Result.Failure(error))
        }
    }

    private fun processPurchases(purchases: List<Purchase>?) {
        if (purchases.isNullOrEmpty()) return
        GlobalScope.launch(MSDKDispatchers.IO) {
            // If the account id cannot be generated, the whole batch is dropped without notifying
            // anyone.
            val obfuscatedAccountId =
                (transactionRecord.generateObfuscatedAccountId() as? Result.Success<String>)?.data
                    ?: return@launch

            val latestTransaction = transactionRecord.getPurchaseTransactionRecord(
                obfuscatedAccountId
            ) ?: transactionRecord.latestTransaction() ?: return@launch

            // forEach is inline, so the suspending withContext and consumePurchase calls are
            // allowed inside the lambda, and return@forEach only skips to the next purchase.
            purchases.forEach { purchase ->
                if (purchase.isPending()) {
                    // a special rule for STILL pending transactions
                    if (!pendingPaymentCacheStorage.needCommitPending(purchase.purchaseToken)) {
                        Logger.i("The pending purchase ${purchase.orderId} is still in commit interval")
                        // Only a pending purchase whose first product matches the current record's
                        // item updates that record; other pending purchases are skipped silently.
                        if (purchase.products.firstOrNull() == latestTransaction.itemId) {
                            withContext(Dispatchers.Main.immediate) {
                                commitPendingRecord(latestTransaction)
                            }
                        }
                        return@forEach
                    }
                }

                // Purchases made under another account id are never committed here; if one
                // includes the current item, the current record is handed to
                // handleForeignAccountRecord.
                if (purchase.getAccountId() != obfuscatedAccountId) {
                    Logger.i("Current account id doesn't match the purchase: ${purchase.orderId}")
                    if (purchase.products.contains(latestTransaction.itemId)) {
                        withContext(Dispatchers.Main.immediate) {
                            handleForeignAccountRecord(latestTransaction)
                        }
                    }
                    return@forEach
                }

                transactionRecord.updatePaymentStep(
                    purchase.getAccountId(),
                    5
                )

                // need commit payment result to backend
                val commitedResult = consumePurchase(purchase)

                // Every same-account purchase is committed, but only the one whose first product
                // matches the current record is reported; others are settled silently.
                if (purchase.products.firstOrNull() != latestTransaction.itemId) {
                    // item doesn't match wth current transaction
                    return@forEach
                }

                // Quantity is read before switching threads and passed on, so a multi-quantity
                // purchase reports its count.
                val quantity = purchase.quantity
                withContext(Dispatchers.Main.immediate) {
                    notifyPurchaseResult(
                        result = commitedResult,
                        quantity = quantity,
                        expectedRecord = latestTransaction,
                    )
                }
            }

            // The record is finished after the loop even when every purchase was skipped, so it
            // receives at most one result.
            transactionRecord.finishTransaction(obfuscatedAccountId)
        }
    }

    /**
     * Handles ITEM_ALREADY_OWNED by re-reading Play's purchases on the main thread. An
     * acknowledged subscription that covers the current item ends the flow as already owned;
     * everything else that is still unsettled goes through processPurchases.
     */
    private fun consumePurchasedProducts(): Job = GlobalScope.launch(Dispatchers.Main.immediate) {
        val result = billingApi.queryAllPurchases(false)
        when (result) {
            is Result.Success -> {
                val purchaseMapResult = result.data
                val obfuscatedAccountId =
                    (transactionRecord.generateObfuscatedAccountId() as? Result.Success<String>)?.data
                        ?: return@launch
                val purchaseRecord = transactionRecord.getPurchaseTransactionRecord(
                    obfuscatedAccountId
                ) ?: transactionRecord.latestTransaction() ?: return@launch

                // Expects the query result to contain both "subs" and "inapp" keys, since a
                // missing key throws. The first list holds acknowledged subscriptions and the
                // second holds those not yet acknowledged.
                val (purchasedSubs, ownedSubs) = purchaseMapResult["subs"]!!.partition { it.isAcknowledged }
                if (purchasedSubs.any {
                        it.products.contains(purchaseRecord.itemId)
                    }
                ) { // the current transaction is already owned
                    purchaseRecord.notifyCallback(
                        Result.Failure(
                            PaymentError.PAYMENT_FAILED.withCauseMessage(
                                message = "Item already owned",
                            )
                        )
                    )
                    return@launch
                }

                // Unacknowledged subscriptions join the in-app purchases here, so finalizeOrder
                // can acknowledge them after the commit.
                processPurchases(purchaseMapResult["inapp"]!! + ownedSubs)
            }

            is Result.Failure -> {
                // When the re-query fails, the latest transaction is finished and gets the query
                // error with a note that the item was already owned.
                val transactionKey = transactionRecord.latestTransaction()?.key ?: return@launch
                val failure = Result.Failure(
                    result.error.withCauseMessage(
                        message = "while item already owned"
                    )
                )
                transactionRecord.finishTransaction(transactionKey)?.let { record ->
                    record.notifyCallback(failure)
                }
                Logger.d("$failure")
            }
        }
    }

    /**
     * Commits one Play purchase to the backend, then reads the backend code: 0 is normal, 3 is
     * pending, 3001 is a subscription binding failure. The order is acknowledged or consumed only
     * when Play reports PURCHASED and the code is 0. For example, PURCHASED with 3001 is not
     * finalized and fails with SUBSCRIPTION_BINDING_FAILED.
     */
    private suspend fun consumePurchase(purchase: Purchase): Result<CommitPaymentResponse> {
        val authToken = activeToken ?: return Result.Failure(LoginError.INVALID_TOKEN)
        val payerOpenId = purchase.getAccountId() ?: return Result.Failure(
            PaymentError.INVALID_ACCOUNT_IDENTIFIER.withCauseMessage(
                message = "The purchase order does not belong to any account."
            )
        )

        val profileId = purchase.getProfileId() ?: return Result.Failure(
            PaymentError.INVALID_ACCOUNT_IDENTIFIER.withCauseMessage(
                message = "The purchase order does not have profileId"
            )
        )

        // The server and role ids come from the purchase's profile id, so the commit targets the
        // role that made the purchase.
        val (serverId, roleId) = when (val lastUserResult = findLastUserServerIdAndRoleId(
            payerOpenId, profileId
        )) {
            is Result.Failure -> return lastUserResult
            is Result.Success -> lastUserResult.data
        }

        val itemId = purchase.products.firstOrNull() ?: return Result.Failure(
            PaymentError.PRODUCT_SKU_NOT_FOUND.withCauseMessage(
                message = purchase.orderId
            )
        )

        // Looks up the currency, region and micros cached for this account and item, which are
        // then sent with the commit.
        val billingInfo = mediator.paymentCache.getBillingInfoByTransactionKey(
            openId = payerOpenId,
            transactionKey = itemId,
        )

        transactionRecord.updatePaymentStep(
            purchase.getAccountId(),
            6
        )

        val channelPaymentResult = when (val commitResult = mediator.commitPaymentInfo(
            token = authToken,
            serverId = serverId,
            roleId = roleId,
            purchase = purchase,
            currencyCode = billingInfo.currency,
            region = billingInfo.region,
            priceAmountMicros = billingInfo.priceAmountMicro
        )) {
            is Result.Failure -> return commitResult
            is Result.Success -> commitResult.data
        }

        val isBillingNormal = channelPaymentResult.code == 0
        val isPendingTransaction = channelPaymentResult.code == 3
        val isPurchased = purchase.purchaseState == Purchase.PurchaseState.PURCHASED
        Logger.d(
            "after doCommit, isPurchased = $isPurchased, isNormal = $isBillingNormal, isPending = $isPendingTransaction, rstCode = ${channelPaymentResult.code}"
        )
        // Any code 3 lands in this branch because it is never 0, so every pending answer refreshes
        // the token's commit time.
        if (!isPurchased || !isBillingNormal) {
            if (isPendingTransaction) {
                pendingPaymentCacheStorage.updatePendingCommitTime(purchaseToken = purchase.purchaseToken)
            }
        } else {
            // finalize order only when payment is normal
            transactionRecord.updatePaymentStep(
                purchase.getAccountId(),
                7
            )
            // A failed acknowledge or consume is returned even though the backend commit
            // succeeded.
            val finalizeResult = finalizeOrder(purchase, itemId)
            if (finalizeResult is Result.Failure) {
                return finalizeResult
            }
        }
        // A Play-side pending state wins over every backend code. For example, a Play PENDING
        // purchase answered with code 3 returns PENDING_TRANSACTION, not the Google pending error.
        return when {
            purchase.isPending() -> Result.Failure(PaymentError.PENDING_TRANSACTION)
            isPendingTransaction -> Result.Failure(PaymentError.Platform.GOOGLE_BILLING_PENDING_TRANSACTION)
            channelPaymentResult.code == 3001 -> Result.Failure(PaymentError.SUBSCRIPTION_BINDING_FAILED)
            else -> Result.Success(channelPaymentResult)
        }
    }

    /**
     * A final step of PlayStore Store transaction
     */
    private suspend fun finalizeOrder(purchase: Purchase, productId: String): Result<String> = withContext(Dispatchers.Main) {
        // Runs on the main thread; subscriptions are acknowledged and one-time products consumed,
        // and a failed type lookup skips both.
        when (val subscriptionResult = isSubscription(productId)) {
            is Result.Failure -> subscriptionResult
            is Result.Success -> if (subscriptionResult.data) {
                billingApi.acknowledge(purchase)
            } else { // consume inapp product
                billingApi.consume(purchase)
            }
        }
    }

    /**
     * Server id and role id of the last user.
     */
    private data class LastUserInfo(
        val serverId: String,
        val roleId: String,
    )

    /**
     * Reads "server#role" from the profile id, so "s1#r9" gives server "s1" and role "r9", while
     * "a#b#c" fails the two-part check. An empty account id or profile id falls back to the stored
     * last user. Either way, an empty part such as in "#r9" fails the final check.
     */
    private suspend fun findLastUserServerIdAndRoleId(
        accountId: String,
        profileId: String
    ): Result<LastUserInfo> {
        val serverId: String
        val roleId: String
        if (accountId.isNotEmpty() && profileId.isNotEmpty()) {
            // split profileId
            val idArr = profileId.split("#")

            if (idArr.size != 2) {
                return Result.Failure(
                    PaymentError.INVALID_ACCOUNT_IDENTIFIER.withCauseMessage(
                        message = "Invalid profileId format"
                    )
                )
            }

            serverId = idArr[0]
            roleId = idArr[1]
        } else {
            val lastUserInfo = transactionRecord.getLastUserInfo()
            serverId = lastUserInfo.serverId
            roleId = lastUserInfo.roleId
        }

        if (serverId.isEmpty() || roleId.isEmpty()) {
            return Result.Failure(
                PaymentError.INVALID_ACCOUNT_IDENTIFIER.withCauseMessage(
                    "Encountered invalid profileId content: serverId: $serverId, roleId:$roleId"
                )
            )
        }

        return Result.Success(LastUserInfo(serverId, roleId))
    }

    /**
     * Checks the product type cached at purchase time first: "subs" gives true and any other
     * non-empty type gives false. Otherwise it asks Play for subscription details and treats a
     * found product as a subscription.
     */
    private suspend fun isSubscription(productId: String): Result<Boolean> {
        val productType = mediator.paymentCache.getProductType(productId)

        if (productType.isNotEmpty()) {
            return Result.Success(productType == "subs")
        }

        return when(
            val result = billingApi.queryProductDetails(
                skuType = "subs",
                productIds = listOf(productId),
            )
        ) {
            is Result.Success -> {
                val item = result.data.find {
                    it.productId == productId
                }
                Result.Success(item != null)
            }
            is Result.Failure -> if (result.error.code == PaymentError.PRODUCT_NOT_FOUND.code) {
                Result.Success(false)
            } else {
                result
            }
        }
    }

    /**
     * Maps each returned product by id; if ids repeat, associateBy keeps the last one.
     */
    private suspend fun queryProductPrice(
        type: String,
        ids: List<String>
    ): Result<Map<String, Product>> {
        return when(val result = billingApi.queryProductDetails(
            skuType = type,
            productIds = ids,
        )) {
            is Result.Success -> {
                val map = result.data.associateBy { it.productId }
                Result.Success(map)
            }
            is Result.Failure -> result
        }
    }

    /**
     * Play services must be available before a channel is picked by platform id; either failure is
     * returned unchanged.
     */
    override suspend fun localizeProductPrice(
        activity: Activity,
        channels: List<PaymentChannel>
    ): Result<List<PaymentChannel>> {
        val channelResult = when (val serviceState = GooglePlayServiceChecker.getServiceState(true)) {
            is Result.Success -> channels.pickPaymentChannelByPlatformId()
            is Result.Failure -> serviceState
        }
        return when (channelResult) {
            is Result.Success -> updateProductPrice(channelResult.data)
            is Result.Failure -> channelResult
        }
    }

    /**
     * Splits one channel's items into in-app and subscription groups and queries both at once on
     * IO, then rebuilds the channel from the priced items.
     */
    private suspend fun updateProductPrice(
        paymentChannel: PaymentChannel,
    ): Result<List<PaymentChannel>> {
        val (inapp, subs) = paymentChannel.items.partition {
            it.isSubscription.not()
        }

        return coroutineScope {
            listOf(
                async(MSDKDispatchers.IO) { updateItemPrice("inapp", inapp) },
                async(MSDKDispatchers.IO) { updateItemPrice("subs", subs) }
            ).awaitAll()
        }.flatMapResults {
            // Casts every entry to Result.Success, which throws if a Failure reaches this lambda.
            val items = it.flatMap { result ->
                (result as Result.Success).data
            }
            // Items the store does not return are dropped during pricing, so a channel whose
            // products are all unknown fails here instead of coming back empty.
            if (items.isEmpty()) {
                return@flatMapResults Result.Failure(
                    PaymentError.PRODUCT_SKU_NOT_FOUND.withCauseMessage(
                        message = "During product price localization"
                    )
                )
            }

            Result.Success(listOf(paymentChannel.copy(items = items)))
        }
    }

    /**
     * Prices a list of one product type in one query, skipping the query for an empty list. Items
     * the store does not return are dropped, and input order is kept. One-time products copy their
     * own price, while subscriptions copy the standard offer's price.
     */
    internal suspend fun updateItemPrice(
        productType: String,
        items: List<Denomination>
    ): Result<List<Denomination>> {
        if (items.isEmpty()) {
            return Result.Success(emptyList())
        }

        val itemIds = items.map {
            it.itemId
        }

        val skuDataResult = queryProductPrice(
            productType, itemIds
        )
        return when(skuDataResult) {
            is Result.Success -> {
                val skuDataMap = skuDataResult.data
                val mapped = items.mapNotNull {
                    val skuData = skuDataMap[it.itemId] ?: return@mapNotNull null
                    when(skuData) {
                        is OneTimeProduct -> it.copy(
                            price = skuData.price,
                            currencyCode = skuData.currencyCode,
                            priceAmountMicros = skuData.priceAmountMicros,
                        )
                        is SubscriptionProduct -> {
                            val sp = skuData.standardOffer
                            it.copy(
                                price = sp.price,
                                currencyCode = sp.currencyCode,
                                priceAmountMicros = sp.priceAmountMicros,
                            )
                        }
                    }
                }
                Result.Success(mapped)
            }
            is Result.Failure -> skuDataResult
        }
    }

    /**
     * The billing client is closed only when the count reaches zero; billingApi is lazy, so a
     * later call goes through the same instance.
     */
    override fun onTransactionFinish(transactionCount: Int) {
        if (transactionCount == 0) {
            billingApi.close()
        }
    }

    companion object {
        /**
         * Passes the mediator's own transactionRecord, so the record used by this class and
         * mediator.transactionRecord are the same object, which purchase relies on when it stores
         * eligibility through the mediator.
         */
        internal fun create(
            mediator: GooglePaymentMediator
        ): GoogleBillingService  = GoogleBillingService(
            mediator, mediator.transactionRecord
        )
    }
}
