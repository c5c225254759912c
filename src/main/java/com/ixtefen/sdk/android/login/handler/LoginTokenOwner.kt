/*
 * Declares a contract for types exposing a non-nullable access token, readable but not settable
 * through this interface.
 */
package com.ixtefen.sdk.android.login.handler

interface LoginTokenOwner {

    val accessToken: String
}
