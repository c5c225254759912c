package app.billing.purchase

import com.android.billingclient.api.Purchase

fun Purchase.getObfuscatedAccountId(): String? {
    return a()?.a()
}

fun Purchase.getObfuscatedProfileId(): String? {
    return a()?.b()
}

/**
 * Silences the warning that inlining gains little here.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun Purchase.isPurchased(): Boolean {
    return e() == 2
}
