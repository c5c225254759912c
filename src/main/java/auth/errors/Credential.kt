package auth.errors

import com.ixtefen.sdk.android.user.account.security.model.Credential as VerifierCredential

/**
 * Unity's names for the security verifier's credentials (model Credential).
 */
object Credential {
    @JvmStatic
    fun fromPassword(password: String) = VerifierCredential.password(password)

    @JvmStatic
    fun fromOtp(otp: String) = VerifierCredential.otp(otp)
}
