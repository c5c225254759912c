package com.ixtefen.sdk.android.payment

import android.app.Activity
import app.auth.AuthErrorCodes
import app.billing.purchase.PurchaseResultDispatcher
import app.billing.purchase.getObfuscatedAccountId
import app.billing.purchase.getObfuscatedProfileId
import app.billing.purchase.isPurchased
import payment.cache.PendingPayCache
import app.callback.Result2
import app.callback.foldOrFirstFailure
import app.payment.items.resolveCurrentItem
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.payment.api.response.CommitPaymentResponse
import msdk.ErrorCodes
import msdk.MsdkError
import app.net.helpers.withMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import v1.Logger2
import auth.session.LoginSession
import app.payment.billing.BillingProduct
import com.ixtefen.sdk.android.payment.model.TransactionInfo
import app.payment.billing.OneTimeProduct
import app.payment.billing.PaymentChannel
import app.payment.billing.PaymentItem
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.payment.model.ConsumptionFailure as PurchaseFailure
import app.payment.billing.PurchaseItem
import app.payment.billing.PurchaseResult
import app.payment.billing.StoreItem
import app.payment.billing.SubscriptionProduct
import session.PaymentSession
import com.ixtefen.sdk.android.executor.MSDKDispatchers as IoDispatchers

/**
 * Google billing provider that handles the payment process with validations.
 */
internal class GooglePaymentProvider(
    private val mediator: GooglePaymentMediator,
    private val transactionRecord: PaymentCoordinator,
) : PaymentService {

    companion object {
        fun create(
            mediator: GooglePaymentMediator,
        ): GooglePaymentProvider {
            // The provider and the mediator share the same coordinator instance.
            return GooglePaymentProvider(
                mediator = mediator,
                transactionRecord = mediator.eventRepository,
            )
        }
    }

    private val dispatcher = object : PurchaseResultDispatcher() {

        // An already-owned item is reported as PENDING_TRANSACTION, not as success.
        override fun onItemAlreadyOwned(purchases: List<Purchase>?) {
            dispatchResult(
                purchases = purchases,
                error = PaymentErrors.PENDING_TRANSACTION,
            )
        }

        override fun onSuccess(purchases: List<Purchase>?) {
            // A success callback with no purchase list delivers nothing to any record.
            purchases ?: return
            commitPendingPurchases(purchases)
        }

        override fun onError(billingResult: BillingResult, purchases: List<Purchase>?) {
            dispatchResult(
                purchases = purchases,
                error = ErrorCodes.UNKNOWN_ERROR.withMessage(
                    "Google billing response code: ${billingResult.responseCode}",
                ),
            )
        }

        override fun onUserCancelled(purchases: List<Purchase>?) {
            dispatchResult(
                purchases = purchases,
                error = ErrorCodes.USER_CANCELED,
            )
        }
    }

    /**
     * Created on first use, so the dispatcher above is the only listener the client receives.
     */
    private val billingClient by lazy {
        PaymentBillingClient.createClient(dispatcher)
    }
    private val pendingPayCache by lazy {
        PendingPayCache()
    }

    /**
     * Checks whether this item is a subscription.
     *
     * - Uses the product type cached for the SKU when there is one.
     * - Otherwise queries Google billing subscription product details for the given SKU
     *   and checks if the product exists in the returned list.
     *   - Returns true if found.
     *   - Returns false on [PaymentErrors.PRODUCT_NOT_FOUND].
     *   - Otherwise, returns [Result2.Failure] with the error.
     *
     * @param sku The SKU for item to check.
     * @return [Result2.Success] of true if this is a subscription; false otherwise.
     */
    private suspend fun checkSubscription(sku: String): Result2<Boolean> {
        val typeInCache = mediator.paymentCache.getProductType(sku)
        // A non-empty cached type decides without a billing query, and only "subs" counts as a
        // subscription. An empty value falls through to the query.
        when (typeInCache.length) {
            0 -> {}
            else -> return Result2.Success(typeInCache == "subs")
        }

        return when (val result = billingClient.queryProductDetails(ProductType.SUBS, listOf(sku))) {
            is Result2.Success -> {
                Result2.Success(result.data.firstOrNull { it.productId == sku } != null)
            }

            is Result2.Failure -> {
                // A missing subscription product counts as "not a subscription", so
                // acknowledgeOrConsume consumes the purchase instead of failing.
                if (result.error.code == PaymentErrors.PRODUCT_NOT_FOUND.code) {
                    Result2.Success(false)
                } else {
                    result
                }
            }
        }
    }

    private fun gameDataOrderId(purchase: Purchase, sku: String): String? {
        val gameDataRecord = mediator.paymentCache.getGameData(sku)
        when (gameDataRecord) {
            null -> return null
            else -> {
                // The game order ID is used only when the cached record has no Google order ID, an
                // empty one, or the same one as this purchase. A record bound to a different
                // Google order yields null.
                when (gameDataRecord.orderId) {
                    null -> {}
                    "" -> {}
                    purchase.orderId -> {}
                    else -> return null
                }
                return gameDataRecord.gameData
            }
        }
    }

    /**
     * Commits all pending purchase items in the given list.
     *
     * For each pending purchase:
     * - Checks the interval via [pendingPayCache] for duplicate commit attempts.
     * - Verifies that the current account matches the purchase owner.
     * - Commits the purchase (server submission and subsequent client handling).
     *
     * Marks the start of the commit via [PaymentCoordinator.updateState] with state 5, indicating the
     * internal state of processing the pending transaction.
     *
     * The result of each above step is delivered to the pending transaction record.
     *
     * @param purchases The purchase list containing pending items to commit.
     */
    private fun commitPendingPurchases(purchases: List<Purchase>) {
        // The commit runs in GlobalScope, so it is not cancelled with any caller. Each delivery
        // hops to Main.immediate.
        GlobalScope.launch(IoDispatchers.IO) {
            val res = transactionRecord.getSessionResult()
            val userId = (res as? Result2.Success)?.data ?: return@launch
            // Without a record for the current account, the latest record receives the results.
            // With neither, nothing is committed.
            val record = transactionRecord.getRecord(userId) ?: (transactionRecord.getLatestRecord()
                ?: return@launch)
            purchases.forEach { item ->
                // check commit interval
                val isTime =
                    if (item.isPurchased()) pendingPayCache.shouldCommit(item.purchaseToken)
                    else true
                if (!isTime) {
                    Logger2.warn("The pending purchase $item is still in commit interval")
                    // The interval check matches the record on the first product only, while the
                    // account check below uses contains, so a multi-product purchase can match in
                    // one check and not the other.
                    if (item.products.firstOrNull() == record.productId) {
                        withContext(Dispatchers.Main.immediate) {
                            record.deliverResult(
                                Result2.Failure(
                                    PaymentErrors.PENDING_TRANSACTION.withMessage("In commit interval")
                                )
                            )
                        }
                    }
                    return@forEach
                }
                // check pending purchase and current account
                if (item.getObfuscatedAccountId() != userId) {
                    Logger2.warn("Current account id doesn't match the purchase: ${item.orderId}")
                    if (item.products.contains(record.productId)) {
                        withContext(Dispatchers.Main.immediate) {
                            record.deliverResult(
                                Result2.Failure(
                                    PaymentErrors.getInvalidAccountIdError().withMessage(
                                        "The account ID of the purchased item does not match the current user's."
                                    )
                                )
                            )
                        }
                    }
                    return@forEach
                }
                // before doCommit
                transactionRecord.updateRecordStatus(
                    recordId = item.getObfuscatedAccountId(),
                    paymentStatus = 5,
                )
                attachOrderId(item)
                val rst = commitPurchase(item)
                // Every purchase is committed, but only one whose first product equals the
                // record's SKU gets a result delivered. Others are committed without notifying the
                // listener.
                if (record.productId != item.products.firstOrNull()) return@forEach
                val quantity = item.quantity
                withContext(Dispatchers.Main.immediate) {
                    when (rst) {
                        is Result2.Success -> {
                            record.deliverResult(
                                Result2.Success(
                                    TransactionInfo(
                                        rst.data.commitTxnId, quantity, rst.data.remainingDays, rst.data.rebateCardId,
                                        rst.data.appPointAmount, rst.data.itemName, rst.data.itemIconUrl,
                                    )
                                )
                            )
                        }

                        is Result2.Failure -> {
                            record.deliverResult(rst)
                        }
                    }
                }
            }
            // The record is removed only after every purchase has been handled, even when none
            // matched its SKU. The early returns above leave it in place.
            transactionRecord.removeRecord(userId)
        }
    }

    /**
     * Retrieves product details from Google Play and converts them to a SKU->BillingProduct map.
     *
     * @param type The product type to query (inapp or subs).
     * @param productIds List of product IDs to query.
     *
     * @return A `Result2` containing a map from product ID to `BillingProduct` or a failure `MsdkError` if the query fails.
     */
    private suspend fun queryPurchasesByType(
        type: String,
        productIds: List<String>,
    ): Result2<Map<String, BillingProduct>> {
        return when (val rst = billingClient.queryProductDetails(type = type, productIds = productIds)) {
            is Result2.Success -> {
                // If two details share a product ID, associateBy keeps the last one.
                Result2.Success(data = rst.data.associateBy { it.productId })
            }

            is Result2.Failure -> rst
        }
    }

    /**
     * Stores the order ID of the given purchase under its SKU in the payment cache.
     */
    private fun attachOrderId(purchase: Purchase) {
        val mappingKey = purchase.products.firstOrNull() ?: ""
        val orderId = purchase.orderId ?: ""
        // Nothing is saved when the purchase has no product or no order ID.
        if (mappingKey.isEmpty() || orderId.isEmpty()) return
        mediator.paymentCache.attachOrderId(
            itemId = mappingKey,
            orderId = orderId,
        )
    }

    /**
     * Retrieves product details for the given payment items from Google Play.
     *
     * For each input item:
     * - Queries Google Play for product details based on the provided product type.
     * - Returns an updated `PaymentItem` with its price fields populated for items that were found.
     *
     * @param productType The product type to query (ex. inapp, subs).
     * @param items List of payment items to resolve details for.
     *
     * @return A `Result2` containing a list of resolved payment items with their prices set,
     * or a failure `MsdkError` if the query fails.
     */
    private suspend fun queryProductDetails(
        productType: String,
        items: List<PaymentItem>,
    ): Result2<List<PaymentItem>> {
        // An empty list returns without a billing query, so a channel with no subscriptions never
        // queries SUBS.
        when (items.isEmpty()) {
            true -> {
                return Result2.Success(emptyList())
            }

            else -> {
                val productIdList = items.map { it.itemId }

                return when (val script = queryPurchasesByType(type = productType, productIds = productIdList)) {
                    is Result2.Success -> {
                        val detailsMap = script.data
                        Result2.Success(
                            data = items.mapNotNull { item ->
                                when (val detail = detailsMap[item.itemId]) {
                                    // Items that Google Play did not return are dropped rather
                                    // than failing the whole query.
                                    null -> null

                                    is OneTimeProduct -> {
                                        item.withOverrides(
                                            price = detail.formattedPrice,
                                            priceCode = detail.currencyCode,
                                            validUntil = detail.priceMicros,
                                        )
                                    }

                                    is SubscriptionProduct -> {
                                        detail.pricingPhase.let { pricingPhase ->
                                            item.withOverrides(
                                                price = pricingPhase.formattedPrice,
                                                priceCode = pricingPhase.priceCurrencyCode,
                                                validUntil = pricingPhase.priceAmountMicros,
                                            )
                                        }
                                    }
                                }
                            }
                        )
                    }

                    is Result2.Failure -> script
                }
            }
        }
    }

    /**
     * Localizes denominations for the provided payment channel.
     *
     * Queries Google Play for one-time and subscription product details
     * concurrently using the item's SKU type.
     *
     * Filters out items without valid SKU details.
     *
     * @param paymentChannel The payment channel containing denominations to localize.
     *
     * @return A `Result2` containing the paymentChannel with localized denominations
     * or an [MsdkError] if localization fails.
     */
    private suspend fun localizeDenominations(paymentChannel: PaymentChannel): Result2<List<PaymentChannel>> {
        // partition puts matching items first, so subscriptions are in the first list.
        val (subsList, inappList) = paymentChannel.denominations.partition { it.hasSubscription() }
        return coroutineScope {
            val inAppDef = async(IoDispatchers.IO) {
                queryProductDetails(
                    productType = ProductType.INAPP,
                    items = inappList,
                )
            }
            val subsDef = async(IoDispatchers.IO) {
                queryProductDetails(
                    productType = ProductType.SUBS,
                    items = subsList,
                )
            }
            // combine the in-app and subscription results into one channel
            awaitAll(inAppDef, subsDef).foldOrFirstFailure { results ->
                val localized = mutableListOf<PaymentItem>()
                results.forEach { item ->
                    localized.addAll((item as Result2.Success<List<PaymentItem>>).data)
                }
                // Both queries can succeed and still leave nothing localized, for example when no
                // SKU was found. That case is reported as PRODUCT_SKU_NOT_FOUND.
                when (localized.isEmpty()) {
                    true -> Result2.Failure(
                        error = PaymentErrors.PRODUCT_SKU_NOT_FOUND.withMessage(
                            "During product price localization",
                        )
                    )

                    else -> {
                        Result2.Success(
                            data = listOf(
                                paymentChannel.withDenominations(localized)
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Dispatches a payment error to the appropriate receiver.
     *
     * Without purchases, the latest transaction record receives the error; otherwise the
     * first record found for the account ID of one of the purchases receives it.
     */
    private fun dispatchResult(purchases: List<Purchase>?, error: MsdkError) {
        // With no purchases, the latest record's account is used. Its record is removed and
        // receives the error.
        when (purchases) {
            null -> {
                val accountId =
                    transactionRecord.getLatestRecord()?.sessionId ?: return
                transactionRecord.removeRecord(accountId)
                    ?.deliverResult(Result2.Failure(error))
            }

            else -> {
                // The sequence is lazy, so removeRecord runs only until the first purchase whose
                // account has a record. Records for accounts of later purchases stay in place.
                val listener = purchases
                    .asSequence()
                    .filter { it.getObfuscatedAccountId() != null }
                    .firstNotNullOfOrNull { purchase ->
                        transactionRecord.removeRecord(purchase.getObfuscatedAccountId()!!)
                    }
                // With no matching record the error is only logged, and no listener is called.
                if (listener == null) {
                    Logger2.warn("callback billing failure, no record found")
                    return
                }
                listener.deliverResult(Result2.Failure(error))
            }
        }
    }

    /**
     * Commits a purchase on the server.
     *
     * A purchased order with a normal server result is then acknowledged or consumed.
     *
     * @param purchase The Google `Purchase` to commit.
     * @return [Result2] containing the commit response, or an [MsdkError] when the commit fails,
     * the purchase or the server result is pending, or the server reports code 3001.
     */
    private suspend fun commitPurchase(purchase: Purchase): Result2<CommitPaymentResponse> {
        // Checks run in order: login token, account ID, profile ID, profile resolution, then SKU.
        // The first failure is returned.
        val authToken = (LoginSession.currentToken() as? Result2.Success)?.data
            ?: return Result2.Failure(AuthErrorCodes.NOT_LOGGED_IN)

        val userID = purchase.getObfuscatedAccountId()
            ?: return Result2.Failure(
                PaymentErrors.getInvalidAccountIdError()
                    .withMessage("The purchase order does not belong to any account.")
            )
        val userInfo = purchase.getObfuscatedProfileId()
            ?: return Result2.Failure(
                PaymentErrors.getInvalidAccountIdError()
                    .withMessage("The purchase order does not have profileId")
            )

        val (serverId, roleId) = when (val res = resolveProfile(userID, userInfo)) {
            is Result2.Success -> res.data
            is Result2.Failure -> return res
        }

        val sku = purchase.products.firstOrNull()
            ?: return Result2.Failure(
                PaymentErrors.PRODUCT_SKU_NOT_FOUND
                    .withMessage(purchase.orderId)
            )

        // Extra info is looked up per account and SKU, so the same SKU bought by another account
        // uses different data.
        val paymentExtraInfo = mediator.paymentCache.getTransaction(userID, sku)

        // before doCommit
        transactionRecord.updateRecordStatus(purchase.getObfuscatedAccountId(), 6)

        val rawCommitResponse = mediator.commitPayment(
            authToken = authToken,
            serverId = serverId,
            roleId = roleId,
            purchase = purchase,
            channelId = paymentExtraInfo.currency,
            modifyTime = paymentExtraInfo.region,
            activityId = paymentExtraInfo.priceAmountMicro,
            orderId = gameDataOrderId(purchase, sku),
        )
        if (rawCommitResponse is Result2.Failure) return rawCommitResponse

        // Game data is removed only after a successful server commit, so a failed commit keeps it
        // for the SKU.
        mediator.paymentCache.removeGameData(sku)

        val commitResponse = (rawCommitResponse as Result2.Success).data
        // 0 is a normal result, 3 a pending one
        val rstCode = commitResponse.code
        val isNormal = rstCode == 0
        val isPending = rstCode == 3
        val isPurchasedBool = (purchase.purchaseState ==
                Purchase.PurchaseState.PURCHASED)
        val debugString = "after doCommit, isPurchased = $isPurchasedBool, isNormal = $isNormal, isPending = $isPending, rstCode = $rstCode"
        Logger2.debug(debugString)
        // Only a purchase in PURCHASED state with result code 0 is acknowledged or consumed. If
        // that step fails, its error is returned and the result mapping below is skipped.
        if (isPurchasedBool && isNormal) {
            transactionRecord.updateRecordStatus(purchase.getObfuscatedAccountId(), 7)
            val result = acknowledgeOrConsume(purchase, sku)
            if (result is Result2.Failure) return result
        } else if (isPending) {
            // A pending server result records the purchase token in pendingPayCache.
            pendingPayCache.markCommitted(purchase.purchaseToken)
        }
        return when {
            // The first matching branch wins. A purchase for which isPurchased holds yields
            // PENDING_TRANSACTION even after a normal or pending server result, so the 3001 check
            // applies only when neither earlier branch matched.
            purchase.isPurchased() -> Result2.Failure(PaymentErrors.PENDING_TRANSACTION)
            isPending -> Result2.Failure(PaymentErrors.GoogleBillingErrors.PENDING_GOOGLE_TRANSACTION)
            rstCode == 3001 -> Result2.Failure(PaymentErrors.SERVER_BINDING_FAILED)
            else -> Result2.Success(commitResponse)
        }
    }

    /**
     * Acknowledges or consumes a purchase depending on the item's SKU type.
     *
     * For subscriptions, the purchase is acknowledged.
     * For one-time purchases, the item is consumed.
     *
     * @param purchase The Google `Purchase` to process.
     * @param sku The item's SKU (product ID) used to determine the type.
     * @return a `Result2` containing a `Unit` on success or  Failure [MsdkError] on failure.
     */
    private suspend fun acknowledgeOrConsume(purchase: Purchase, sku: String): Result2<*> {
        // The subscription check and the acknowledge or consume call both run on the main
        // dispatcher.
        return withContext(Dispatchers.Main) {
            when (val isSubscriptionRst = checkSubscription(sku)) {
                is Result2.Success -> {
                    val isSubscription = isSubscriptionRst.data
                    if (isSubscription) {
                        billingClient.acknowledgePurchase(purchase)
                    } else {
                        billingClient.consumePurchase(purchase)
                    }
                }

                is Result2.Failure -> {
                    isSubscriptionRst
                }
            }
        }
    }

    private data class LastUserInfo(val serverId: String, val roleId: String)

    /**
     * Resolves profile (server ID and role ID) for the current payment.
     *
     * Falls back to the profile kept by the transaction record when either argument is empty.
     *
     * @param userID current user ID.
     * @param userInfo profile information encoded as `serverId#roleId`.
     * @return [Result2] wrapping [LastUserInfo] if successful, or failure with an [MsdkError].
     */
    private suspend fun resolveProfile(
        userID: String,
        userInfo: String
    ): Result2<LastUserInfo> {
        val serverId: String
        val roleId: String

        /**
         * If either value is empty, the stored profile is used and the account-ID comparison is
         * skipped entirely.
         */
        if (userID.isEmpty() || userInfo.isEmpty()) {
            val transactionInfo =
                transactionRecord.getLastUserInfo()
            serverId = transactionInfo.serverId
            roleId = transactionInfo.roleId
        } else {
            when (val storedUserId =
                transactionRecord.getSessionResult()) {
                is Result2.Success -> {
                    if (userID != storedUserId.data)
                        return Result2.Failure(
                            PaymentErrors.getInvalidAccountIdError().withMessage("account id is not match")
                        )
                }

                is Result2.Failure -> {
                    return Result2.Failure(
                        PaymentErrors.getInvalidAccountIdError().withMessage("calculate account id failed")
                    )
                }
            }

            // The profile must split into exactly two parts. For example, "12#345" gives serverId
            // "12" and roleId "345", while "1#2#3" is rejected. "#345" passes this check but fails
            // the empty check below.
            val parts = userInfo.split("#")
            if (parts.size != 2) {
                return Result2.Failure(
                    PaymentErrors.getInvalidAccountIdError().withMessage("Invalid profileId format")
                )
            }
            serverId = parts[0]
            roleId = parts[1]
        }

        if (serverId.isEmpty() || roleId.isEmpty()) {
            return Result2.Failure(
                PaymentErrors.getInvalidAccountIdError().withMessage("Encountered invalid profileId content: serverId: $serverId, roleId:$roleId")
            )
        }
        return Result2.Success(LastUserInfo(serverId, roleId))
    }


    override suspend fun initialize() = billingClient.queryCountryCode()

    override suspend fun startPayment(
        activity: Activity,
        paymentToken: String,
        authToken: AuthToken,
        paymentItem: StoreItem,
        listener: PaymentFacade.ResultCallback,
    ): Result2<String> {
        val processor = PaymentProcessor.create(
            activity = activity,
            transactionKey = paymentToken,
            mediator = mediator,
            token = authToken,
            params = paymentItem,
            billingApi = billingClient,
        )
        return processor.execute()
    }

    override suspend fun queryProducts(
        activity: Activity,
        itemIds: List<PaymentChannel>
    ): Result2<List<PaymentChannel>> {
        val unfinishedPayment = PaymentSession.resolveCurrentItem()
        // A failed session lookup aborts before the channel is built. Its success data is not
        // used.
        val paymentChannel = when (unfinishedPayment) {
            is Result2.Success -> itemIds.resolveCurrentItem()
            is Result2.Failure -> return unfinishedPayment
        }
        return when (paymentChannel) {
            is Result2.Success -> {
                paymentChannel.let {
                    localizeDenominations(it.data)
                }
            }

            is Result2.Failure -> return paymentChannel
        }
    }

    override fun setPaymentStatus(status: Int) {
        // Only status 0 disconnects the billing client. Every other value is ignored.
        when (status) {
            0 -> {
                billingClient.disconnect()
            }
        }
    }

    override suspend fun restorePurchases(
        activity: Activity,
        authToken: AuthToken
    ): Result2<PurchaseResult> {
        // A failed session lookup aborts the restore before any billing query.
        when (val sessionRst = PaymentSession.resolveCurrentItem()) {
            is Result2.Success -> {}
            is Result2.Failure -> return sessionRst
        }

        return when (val purchaseListRst = billingClient.queryAllPurchases()) {
            is Result2.Success -> {
                val successItems = mutableListOf<PurchaseItem>()
                val failedItems = mutableListOf<PurchaseFailure>()

                // Purchases of all product types are flattened into a single list.
                val purchaseList = purchaseListRst.data.flatMap { it.value }

                purchaseList.forEach { purchase ->
                    val sku = purchase.products.firstOrNull() ?: return@forEach

                    // Every queried purchase is committed regardless of its state. A failure is
                    // recorded per SKU, and the remaining purchases still run.
                    when (val commitRst = commitPurchase(purchase)) {
                        is Result2.Success -> {
                            successItems.add(
                                PurchaseItem(
                                    itemSku = sku,
                                    response = commitRst.data
                                )
                            )
                        }

                        is Result2.Failure -> {
                            failedItems.add(
                                PurchaseFailure(
                                    productId = sku,
                                    error = MSDKError(commitRst.error.code, commitRst.error.message, commitRst.error)
                                )
                            )
                        }
                    }
                }

                Result2.Success(
                    PurchaseResult(
                        succeedPurchases = successItems.toList(),
                        failedPurchases = failedItems.toList()
                    )
                )
            }

            is Result2.Failure -> purchaseListRst
        }
    }
}
