/*
 * Holds a secondary password or an OTP as a string. The private constructor limits subclasses to
 * Password and OTP, and value stays module-internal.
 */
package com.ixtefen.sdk.android.user.account.security.model

sealed class Credential private constructor(internal val value: String) {

    class Password(secondaryPassword: String) : Credential(secondaryPassword)

    class OTP(otp: String): Credential(otp)

    companion object {

        @JvmStatic
        fun password(password: String) = Password(password)

        @JvmStatic
        fun otp(otp: String) = OTP(otp)

    }
}
