/*
 * Tracks in-progress purchases. Each begin call stores a Record under a key: for purchases, a hash
 * of the active user's openId and package name; for top-up UI, a fresh UUID. Records live in a
 * lock-guarded TransactionsManager that keeps insertion order, and finishTransaction removes them
 * when their activity is destroyed. A Record carries the callback, eligibility response and
 * payment step, and passes them out together in notifyCallback. A separate Mutex guards the last
 * server and role pair.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.whenDestroy
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.obtainActiveToken
import com.ixtefen.sdk.android.payment.model.PaymentEligibility
import com.ixtefen.sdk.android.payment.model.PaymentExtraInfo
import com.ixtefen.sdk.android.payment.model.TransactionInfo
import com.ixtefen.sdk.android.utils.SecurityUtils

import java.util.HashMap
import java.util.LinkedList
import java.util.UUID
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Container for managing transactions throughout purchase lifecycle
 * [TransactionRecord.create] should be used to make new instance
 */
internal class TransactionRecord private constructor(private val paymentMediator: PaymentMediator) {

    private val mutex = Mutex()
    /**
     * Holds "0" for both ids until updateLastUserInfo stores a real pair.
     */
    private var lastUser = LastUserInfo("0", "0")

    private val transactionsManager: TransactionsManager by lazy { TransactionsManager() }

    /**
     * Returns the Record whose key was added most recently among those still held, or null when
     * none remain.
     */
    fun latestTransaction(): Record? = transactionsManager.latestTransactionRecord()

    /**
     * Starts a transaction keyed by the obfuscated account id of the active user.
     */
    suspend fun beginPurchaseTransaction(
        activity: Activity,
        serverId: Long,
        roleId: Long,
        productId: String,
        callback: PaymentManager.PurchaseCallback
    ): Result<String> {

        // The token lookup and hashing run on the IO dispatcher, and only the destroy listener is
        // registered on Main.
        return withContext(MSDKDispatchers.IO) {
            // The same Result is returned to the caller. On Failure nothing is stored, and on
            // Success the hashed id is the transaction key, so a repeat purchase by the same user
            // replaces the earlier Record in the map.
            generateObfuscatedAccountId().also {
                if (it is Result.Success) {
                    val obfuscatedId = it.data
                    transactionsManager.set(
                        obfuscatedId,
                        Record(activity, obfuscatedId, productId, serverId, roleId, paymentMediator, callback)
                    )
                    withContext(Dispatchers.Main) { initActivityListener(obfuscatedId, activity) }
                }
            }
        }
    }

    /**
     * Starts a transaction keyed by a newly generated transaction key.
     */
    fun beginTopUpUITransaction(
        activity: Activity,
        serverId: Long,
        roleId: Long,
        productId: String,
        callback: PaymentManager.PurchaseCallback
    ): String {
        // The key is unique among live transactions, so a top-up never overwrites another Record.
        val transactionId = generateTransactionKey()
        transactionsManager.set(
            transactionId,
            Record(activity, transactionId, productId, serverId, roleId, paymentMediator, callback)
        )
        initActivityListener(transactionId, activity)
        return transactionId
    }

    fun getSize(): Int {
        return transactionsManager.size()
    }

    /**
     * Removes the Record and returns it, or null if the key was absent. The mediator is told the
     * transaction finished in either case.
     */
    fun finishTransaction(key: String) = transactionsManager.remove(key).let {
        paymentMediator.onTransactionFinish()
        return@let it
    }

    fun getPurchaseTransactionRecord(key: String): Record? = transactionsManager.get(key)

    fun generateObfuscatedAccountId(): Result<String> {
        return when (val token = obtainActiveToken()) {
            is Result.Success -> {
                // Throws if the active token carries a null openId.
                val openId = token.data.openId!!
                // Hashing openId plus package name gives the same id for the same user in the same
                // app on every call.
                SecurityUtils.md5(openId + MSDK.application.packageName)
            }
            is Result.Failure -> token
        }
    }

    private fun generateTransactionKey(): String {
        // Regenerate the UUID until it is not already used in our transaction manager
        var newKey = UUID.randomUUID().toString()
        // Redraws UUIDs until one is not a key already held.
        while (transactionsManager.containsKey(newKey)) {
            newKey = UUID.randomUUID().toString()
        }
        return newKey
    }

    suspend fun updateLastUserInfo(serverId: Long, roleId: Long) {
        mutex.withLock {
            val newLastUser = LastUserInfo(serverId.toString(), roleId.toString())
            // Data class equality compares both strings, so the update and log happen only when
            // the pair changes.
            if (lastUser != newLastUser) {
                Logger.i("Updating last user info : $newLastUser")
                lastUser = newLastUser
            }
        }
    }

    suspend fun updatePaymentStep(key: String?, newVal: Int) {
        // Null or empty keys are ignored without touching any Record.
        if (key.isNullOrEmpty()) {
            return
        }
        // Unknown keys are silently skipped.
        getPurchaseTransactionRecord(key)?.updatePaymentStep(newVal)
    }

    suspend fun getLastUserInfo(): LastUserInfo {
        mutex.withLock {
            return lastUser
        }
    }

    // Drops the transaction once its activity is destroyed
    private fun initActivityListener(key: String, activity: Activity) {
        activity.whenDestroy {
            finishTransaction(key)
        }
    }

    data class LastUserInfo(val serverId: String, val roleId: String)

    class Record(
        activity: Activity,
        val key: String,
        val itemId: String,
        val serverId: Long,
        val roleId: Long,
        val mediator: PaymentMediator,
        private var callback: PaymentManager.PurchaseCallback?,
    ) {

        private var paymentStep = 0

        var activity: Activity? = activity

        /**
         * After the activity is destroyed, both references are dropped, so notifyCallback no
         * longer reaches the caller.
         */
        init {
            activity.whenDestroy {
                this.activity = null
                callback = null
            }
        }

        var paymentEligibility: PaymentEligibility? = null

        fun setPaymentEligibilityResponse(eligibility: PaymentEligibility) {
            this.paymentEligibility = eligibility
        }

        suspend fun updatePaymentStep(newVal: Int) {
            // The step is written on the main thread.
            withContext(Dispatchers.Main) {
                paymentStep = newVal
            }
        }

        fun notifyCallback(result: Result<TransactionInfo>) {
            // Eligibility is null if no response was set, and the step is 0 if it was never
            // updated.
            callback?.onResult(result, PaymentExtraInfo(paymentEligibility, paymentStep))
        }
    }

    /**
     * The map and the order list change under one lock, so their contents stay consistent across
     * threads.
     */
    class TransactionsManager {
        private val lock = ReentrantLock()
        private val transactionKeysInOrder = LinkedList<String>()
        private val transactions = HashMap<String, Record>()

        fun size() = lock.withLock { transactions.size }

        fun get(key: String) = lock.withLock { transactions[key] }

        fun set(key: String, record: Record): Record = lock.withLock {
            transactions[key] = record
            transactionKeysInOrder.add(key)
            return record
        }

        fun remove(key: String): Record? = lock.withLock {
            transactionKeysInOrder.remove(key)
            return transactions.remove(key)
        }

        fun latestTransactionRecord(): Record? = lock.withLock {
            // Returns null when no keys remain.
            transactionKeysInOrder.lastOrNull()?.let { return transactions[it] }
        }

        fun containsKey(key: String) = lock.withLock {
            return@withLock transactions.containsKey(key)
        }
    }

    companion object {
        /**
         * This is the only way to build an instance, because the constructor is private.
         */
        fun create(mediator: PaymentMediator) = TransactionRecord(mediator)
    }
}
