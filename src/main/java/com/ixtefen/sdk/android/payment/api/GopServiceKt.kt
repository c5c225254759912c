/*
 * Joins a string list with a separator, giving null when empty.
 */
package com.ixtefen.sdk.android.payment.api

private fun List<String>.nullIfEmptyOrJoinToString(separator: String): String? {
    return if (isEmpty()) null else joinToString(separator)
}
