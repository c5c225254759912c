/*
 * Pairs each permission constant with its string form in value.
 */
package com.ixtefen.sdk.android.login.facebook.model

enum class FacebookPermission(val value: String) {
    PROFILE("public_profile"),
    EMAIL("email"),
    FRIENDS("user_friends"),
}
