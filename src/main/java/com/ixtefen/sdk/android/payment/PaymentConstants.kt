/*
 * Holds the same separator GoogleBillingAPI writes between serverId and roleId in profile ids.
 */
package com.ixtefen.sdk.android.payment

internal object PaymentConstants {
    internal const val DELIMITER = "#"
}
