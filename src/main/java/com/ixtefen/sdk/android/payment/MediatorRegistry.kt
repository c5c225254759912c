/*
 * Picks and caches the PaymentGateway implementation found by ComponentServiceLoader. When the
 * test channel flag is set it picks a DummyPaymentMediator, and otherwise any other
 * implementation. The flag and the cache live in synchronized properties. resolveMediator reads
 * the flag, reuses the cache when it holds a Success of the matching kind, and otherwise loads
 * again and stores the new result.
 */
package com.ixtefen.sdk.android.payment

import app.callback.Result2
import app.component.ComponentServiceLoader
import app.device.synchronizedProperty
import app.net.helpers.withMessage
import app.billing.purchase.MediatorInitializer
import com.ixtefen.sdk.android.payment.dummy.DummyPaymentMediator
import msdk.ErrorCodes

internal object MediatorRegistry {
    interface MediatorHandle

    private val mediatorLazy = lazy(MediatorInitializer())

    @set:JvmName("storeTestChannel")
    private var testChannel: Boolean by synchronizedProperty(false)
    /**
     * Holds the last result of resolveMediator, failures included. Only a Success is ever reused.
     */
    private var mediatorCache: Result2<PaymentGateway>? by synchronizedProperty(null)

    fun getSessionHandle(): MediatorHandle? {
        val mediatorHandle = mediatorLazy.value
        return mediatorHandle
    }

    fun getMediator(): MediatorHandle? {
        val mediator = findMediatorHandle()
        return mediator
    }

    fun setTestChannel(enabled: Boolean) {
        testChannel = enabled
    }

    fun isTestChannel2(): Boolean {
        return testChannel
    }

    private fun findMediatorHandle(): MediatorHandle? {
        val clazz = MediatorHandle::class
        val mediator = ComponentServiceLoader
            .loadServices(serviceType = clazz)
            .firstOrNull()
        return mediator
    }

    // Reuses the cached mediator while it matches the current channel type, otherwise loads a new one.
    fun resolveMediator(): Result2<PaymentGateway> {
        val testChannel = isTestChannel2()

        // Example: a DummyPaymentMediator is cached and the flag is now false. The second takeIf
        // then yields null, so a fresh lookup runs instead of returning the cache.
        mediatorCache
            ?.takeIf { it is Result2.Success }
            ?.takeIf { (it as Result2.Success).data is DummyPaymentMediator == testChannel }
            ?.let { return it }

        // Takes the first loaded gateway whose dummy-ness equals the flag. If none matches, the
        // result is an UNSUPPORTED_OPERATION Failure.
        val mediator = ComponentServiceLoader
            .loadServices(PaymentGateway::class)
            .firstOrNull { (it is DummyPaymentMediator) == testChannel }
            ?.let { Result2.Success(it) }
            ?: Result2.Failure(withMessage(ErrorCodes.UNSUPPORTED_OPERATION, "No Mediator Found, do you forget to add payment dependency?"))

        // A Failure is stored here too, but the Success filter above skips it, so the next call
        // loads again.
        mediatorCache = mediator
        return mediator
    }
}
