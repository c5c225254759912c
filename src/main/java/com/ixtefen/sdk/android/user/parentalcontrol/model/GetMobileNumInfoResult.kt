/*
 * Immutable number and update time delivered to retrieveMobileNumInfo callbacks.
 */
package com.ixtefen.sdk.android.user.parentalcontrol.model

data class GetMobileNumInfoResult(
    val number: String,
    val lastUpdateTime: Long
)
