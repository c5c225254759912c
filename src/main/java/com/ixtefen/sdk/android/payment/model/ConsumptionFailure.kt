/*
 * Pairs a product id with the error its consumption failed with, and compares pairs by value.
 */
package com.ixtefen.sdk.android.payment.model

import androidx.core.util.ObjectsCompat
import com.ixtefen.sdk.android.model.MSDKError

class ConsumptionFailure(val productId: String, val error: MSDKError) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ConsumptionFailure) {
            return false
        }
        if (this.productId != other.productId) {
            return false
        }
        // This uses MSDKError's own equals.
        return this.error == other.error
    }

    override fun hashCode(): Int {
        // Hashes the same two fields that equals compares, so equal failures give equal hashes.
        return ObjectsCompat.hash(productId, error)
    }

}
