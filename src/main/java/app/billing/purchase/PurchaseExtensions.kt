/*
 * Null-safe shortcuts on a Billing Library Purchase. The account-id getters return null when the
 * purchase has no account identifiers.
 */
package app.billing.purchase

import com.android.billingclient.api.Purchase

fun Purchase.getObfuscatedAccountId(): String? {
    return accountIdentifiers?.obfuscatedAccountId
}

fun Purchase.getObfuscatedProfileId(): String? {
    return accountIdentifiers?.obfuscatedProfileId
}

@Suppress("NOTHING_TO_INLINE")
inline fun Purchase.isPurchased(): Boolean {
    return purchaseState == 2
}
