package app.billing.purchase

import com.ixtefen.sdk.android.payment.MediatorRegistry

/**
 * Creates MediatorRegistry's session handle: the payment UI module's handle as the registry finds
 * it, or null when no such module is registered.
 */
internal class MediatorInitializer : () -> MediatorRegistry.MediatorHandle? {
    override fun invoke(): MediatorRegistry.MediatorHandle? = MediatorRegistry.getMediator()
}
