/*
 * Pairs the purchases that succeeded with the consumption failures from one scan, and compares
 * results by the contents of both lists.
 */
package com.ixtefen.sdk.android.payment.model

import androidx.core.util.ObjectsCompat

class ScanResult(
    val succeedPurchases: List<PurchasedItemInfo>,
    val failedPurchases: List<ConsumptionFailure>
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ScanResult) return false

        // List equality is order-sensitive and uses each element's equals.
        if (succeedPurchases != other.succeedPurchases) {
            return false
        }
        if (failedPurchases != other.failedPurchases) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        return ObjectsCompat.hash(succeedPurchases, succeedPurchases)
    }

}
