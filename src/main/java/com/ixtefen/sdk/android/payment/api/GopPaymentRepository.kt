package com.ixtefen.sdk.android.payment.api

/**
 * An empty list gives null, so the optional parameter is dropped. For example, ["a", "b"] with ","
 * gives "a,b".
 */
internal fun List<String>.nullIfEmptyOrJoinToString(separator: String) = takeIf { it.isNotEmpty() }?.joinToString(separator)
