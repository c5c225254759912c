package auth.errors

import com.ixtefen.sdk.android.user.account.security.model.OTPRecipient

/**
 * Unity's name for the security verifier's OTP recipient; [OTPRecipient] implements it.
 */
interface LoginMethod {
    companion object {
        @JvmStatic
        fun forEmail(emailAddress: String): LoginMethod = OTPRecipient.email(emailAddress)

        @JvmStatic
        fun forMobile(mobileNumber: String): LoginMethod = OTPRecipient.mobile(mobileNumber)

        @JvmStatic
        fun forWhatsapp(mobileNumber: String): LoginMethod = OTPRecipient.whatsapp(mobileNumber)
    }
}
