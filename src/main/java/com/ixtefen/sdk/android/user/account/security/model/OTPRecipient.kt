/*
 * Names where an OTP goes: a mobile number, a WhatsApp number or an email address, kept as a
 * string in value. Mobile and WhatsApp recipients both hold a phone number, so only the subclass
 * type tells them apart.
 */
package com.ixtefen.sdk.android.user.account.security.model

import auth.errors.LoginMethod

sealed class OTPRecipient private constructor(internal val value: String) : LoginMethod {

    class MobileOTPRecipient(mobileNumber: String): OTPRecipient(mobileNumber)

    class WhatsappOTPRecipient(mobileNum: String) : OTPRecipient(mobileNum)

    class EmailOTPRecipient(emailAddress: String): OTPRecipient(emailAddress)

    companion object {
        @JvmStatic
        fun mobile(mobileNumber: String): OTPRecipient {
            return MobileOTPRecipient(mobileNumber)
        }

        @JvmStatic
        fun whatsapp(mobileNumber: String): OTPRecipient{
            return WhatsappOTPRecipient(mobileNumber)
        }

        @JvmStatic
        fun email(emailAddress: String): OTPRecipient {
            return EmailOTPRecipient(emailAddress)
        }
    }
}
