/*
 * Keeps one pending record per payment request, keyed either by a session key derived from the
 * login token or by a fresh random UUID, and remembers the order they were stored in so the most
 * recent can be found. startPayment and beginTopUpUITransaction both store a record and arrange
 * for it to be removed when the requesting activity is destroyed. A record holds the eligibility
 * and status that deliverResult later passes to the caller's callback. The cache is guarded by a
 * ReentrantLock, while the last server and role pair is guarded by a coroutine Mutex.
 */
package com.ixtefen.sdk.android.payment

import android.app.Activity
import app.callback.Result2
import app.callback.SdkCore
import app.device.CryptoUtil
import app.net.helpers.DestroyWatcher
import app.payment.billing.PaymentEligibility
import app.payment.billing.ProductQuantity
import auth.session.LoginSession
import com.ixtefen.sdk.android.payment.PaymentFacade.ResultCallback
import com.ixtefen.sdk.android.executor.MSDKDispatchers as IoDispatchers
import java.util.HashMap
import java.util.LinkedList
import java.util.UUID
import java.util.concurrent.locks.ReentrantLock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import v1.Logger2

/**
 * Only create in the companion object can build an instance, and it supplies the mediator that
 * removeRecord notifies.
 */
class PaymentCoordinator private constructor(private val mediator: AbstractPaymentModule) {

    /* 可以认为和同步锁功能一样, 但是是异步 */
    private val mutex: Mutex = Mutex()
    /* 最近的接入信息 */
    private var lastUserInfo = LastUserInfo("0", "0")
    /* 缓存 */
    private val cache by lazy { RecordCache() }


    /**
     * Each operation takes the lock for its whole body, so the map and the order list are never
     * seen half-updated.
     */
    class RecordCache() {
        /* 同步锁 */
        private val lock = ReentrantLock()
        /* key 顺序和记录 */
        private val keyOrder: LinkedList<String> = LinkedList()
        /**
         * Holds the same key set as keyOrder, because put and remove always change both together.
         */
        private val records: HashMap<String, PendingRecord> = HashMap()

        /* 根据key获取记录 */
        fun get(key: String): PendingRecord? {
            lock.lock() /* 暂停 */
            return try {
                records[key] /* 根据key获取 */
            } finally {
                lock.unlock() /* 继续 */
            }
        }

        /**
         * Returns null when the cache is empty.
         */
        fun getLast(): PendingRecord? {
            lock.lock()
            return try {
                val latestKey = keyOrder.lastOrNull()
                latestKey?.let { records[it] }
            } finally {
                lock.unlock()
            }
        }

        fun remove(key: String): PendingRecord? {
            lock.lock()
            return try {
                // Removing a missing key changes nothing and returns null.
                keyOrder.remove(key)
                records.remove(key)
            } finally {
                lock.unlock()
            }
        }

        fun put(key: String, record: PendingRecord): PendingRecord {
            lock.lock()
            try {
                records[key] = record
                // Removing before adding moves an existing key to the end instead of listing it
                // twice: put(a), put(b), put(a) gives order [b, a], so getLast returns a's record.
                keyOrder.remove(key)
                keyOrder.add(key)
            } finally {
                lock.unlock()
            }
            return record
        }

        fun size(): Int {
            lock.lock()
            return try {
                records.size
            } finally {
                lock.unlock()
            }
        }

    }

    /* 记录 */
    class PendingRecord(
        requestAct: Activity,
        val sessionId: String,
        val productId: String,
        private val goodsRawPrice: Long,
        private val goodsPurchaseQty: Long,
        resultCallback: ResultCallback?
    ) {
        /**
         * Stays null until updateEligibility is called; deliverResult passes it on as it is.
         */
        private var eligibility: PaymentEligibility? = null
        /**
         * Stays 0 until updateStatus sets it.
         */
        private var paymentStatus: Int = 0
        /* 现在的act */
        private var currentAct: Activity? = requestAct
        /* 回调们 */
        private var callback: ResultCallback? = resultCallback

        /* activity 销毁时释放引用 */
        init {
            // After the activity is destroyed, callback is null, so deliverResult does nothing
            // from then on.
            DestroyWatcher.watch(requestAct) {
                currentAct = null
                callback = null
            }
        }

        fun updateEligibility(eligibility: PaymentEligibility) {
            this.eligibility = eligibility
        }

        /* 在主线程更新 paymentStatus */
        suspend fun updateStatus(paymentStatus: Int) {
            // The write runs on the main dispatcher, so the caller suspends until the main thread
            // has applied it.
            withContext(Dispatchers.Main) {
                this@PendingRecord.paymentStatus = paymentStatus
            }
        }

        /* 回调结果 */
        fun deliverResult(result: Result2<*>) {
            callback?.onResult(result, ProductQuantity(eligibility, paymentStatus))
        }
    }

    /* 获取最近的用户信息 */
    suspend fun getLastUserInfo(): LastUserInfo {
        // Reads under the same mutex that updateLastUserInfo writes under, so a half-finished
        // update is never returned.
        return mutex.withLock {
            lastUserInfo
        }
    }

    /* 更新最近的用户信息 */
    suspend fun updateLastUserInfo(server: Long, player: Long) =
        mutex.withLock {
            // Ids are kept as strings: server 12 and player 345 give LastUserInfo("12", "345").
            // The initial value is ("0", "0").
            val serverIdentifier = server.toString()
            val playerIdentifier = player.toString()
            val curUser = LastUserInfo(serverIdentifier, playerIdentifier)
            // Data class equality compares both fields, so the log line and the assignment happen
            // only when the pair actually changes.
            if (this.lastUserInfo != curUser) {
                Logger2.log("Updating last user info : $curUser")
                this.lastUserInfo = curUser
            }
        }

    /* 获取请求记录 */
    fun getRecord(recordId: String): PendingRecord? = cache.get(recordId)

    /* 获取请求数 */
    fun getRecordCount(): Int = cache.size()

    /* 获取最近的请求 */
    fun getLatestRecord(): PendingRecord? = cache.getLast()

    /* 删除请求记录 */
    fun removeRecord(recordId: String): PendingRecord? {
        val pendingRecord = cache.remove(recordId)
        // The mediator is refreshed even when no record existed for the id.
        mediator.refreshPaymentState()
        return pendingRecord
    }

    /* 更新请求状态 */
    suspend fun updateRecordStatus(recordId: String?, paymentStatus: Int) {
        // A null or empty id is ignored, and an unknown id does nothing.
        recordId?.takeIf { it.isNotEmpty() }
            ?.let(::getRecord)
            ?.updateStatus(paymentStatus)
    }

    /* activity 销毁时删除记录 */
    private fun runRemoveOnDestroy(recordId: String, act: Activity) {
        // On destroy this goes through removeRecord, so the mediator is refreshed as well.
        DestroyWatcher.watch(act) {
            removeRecord(recordId)
        }
    }

    /* 创建会话并保存请求记录 */
    suspend fun startPayment(
        requestAct: Activity, rawPrice: Long, itemQty: Long, productId: String,
        resultCallback: ResultCallback
    ): Result2<String> {
        // Key derivation and the cache write run on the IO dispatcher. A failed session result is
        // returned unchanged and stores nothing.
        return withContext(IoDispatchers.IO) {
            val sessionResult = getSessionResult()
            if (sessionResult is Result2.Success) {
                val sessionId = sessionResult.data
                val pendingRecord =
                    PendingRecord(requestAct, sessionId, productId, rawPrice, itemQty, resultCallback)
                // The key depends only on the token and the package name, so a second start under
                // the same login replaces the earlier record and moves it to the end.
                cache.put(sessionId, pendingRecord)
                // The destroy watcher is registered on the main dispatcher.
                withContext(Dispatchers.Main) {
                    runRemoveOnDestroy(sessionId, requestAct)
                }
            }
            sessionResult
        }
    }

    /* 支付界面的请求记录: key 是新的 UUID, 不会与购买的会话 key 相同 */
    fun beginTopUpUITransaction(
        requestAct: Activity, rawPrice: Long, itemQty: Long, productId: String,
        resultCallback: ResultCallback
    ): String {
        // Draws new UUIDs until one is not already in the cache.
        var key = UUID.randomUUID().toString()
        while (cache.get(key) != null) {
            key = UUID.randomUUID().toString()
        }
        cache.put(key, PendingRecord(requestAct, key, productId, rawPrice, itemQty, resultCallback))
        // Unlike startPayment, this registers the watcher on the calling thread.
        runRemoveOnDestroy(key, requestAct)
        return key
    }

    /* 由登录 token 和包名生成会话 key */
    fun getSessionResult(): Result2<String> {
        val loginRet = LoginSession.currentTokenResult()
        val sessionResult = when (loginRet) {
            is Result2.Success -> {
                val authTokenStr = loginRet.data.accessToken!!
                val keySuffix = SdkCore.application.packageName
                // The key is the MD5 of the access token followed by the package name, so the same
                // token in the same app always yields the same key.
                CryptoUtil.md5(authTokenStr + keySuffix)
            }

            is Result2.Failure -> {
                // A login failure is returned as the session result without change.
                loginRet
            }
        }
        return sessionResult
    }

    /* 最近的区服和角色 */
    data class LastUserInfo(val serverId: String, val roleId: String)

    companion object {
        fun create(mediator: AbstractPaymentModule) = PaymentCoordinator(mediator)
    }
}
