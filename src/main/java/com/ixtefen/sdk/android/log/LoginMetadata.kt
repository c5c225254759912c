/*
 * Login details that a logger can attach to the records it uploads.
 */
package com.ixtefen.sdk.android.log

internal data class LoginMetadata(
    val openId: String,
    val accessToken: String,
    val loginPlatformType: Int,
    val loginPlatformAppInstalled: Boolean,
) : LogMetadata()
