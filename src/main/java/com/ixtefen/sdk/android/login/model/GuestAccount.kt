/*
 * Holds a guest account's uid and password, both defaulting to empty strings.
 */
package com.ixtefen.sdk.android.login.model

data class GuestAccount(val uid: String = "", val password: String = "")
