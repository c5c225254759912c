/*
 * Strips one WrappedLoginParams layer; other params come back unchanged.
 */
@file:JvmName("LoginParamsKt")

package com.ixtefen.sdk.android.login.model

internal fun LoginParams.unwrap(): LoginParams {
    return if (this is WrappedLoginParams) loginParams else this
}
