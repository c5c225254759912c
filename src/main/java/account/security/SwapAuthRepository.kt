/*
 * Runs each account security call to AuthRepository through the same pipeline on the background
 * dispatcher. It validates the inputs with InputValidator in a fixed order, loads the stored login
 * token through LoginSession, and calls AuthRepository with that token's access token.
 * handleResult then turns a success whose result code reports failure into a Failure. Each step
 * runs only if the previous one returned Result2.Success, so the first Failure reaches the caller
 * unchanged and every later step, including the network call, is skipped. State crosses calls in
 * one place: verifySecurityOtp stores an open ID in SecurityTokenStore, and fetchSwapToken later
 * reads it with the swap token from LoginSessionHolder to install a new login token.
 */
package account.security

import app.auth.AuthErrorCodes
import app.callback.Result2
import app.net.helpers.withMessage
import auth.errors.Credential
import auth.errors.LoginMethod
import auth.session.LoginSession
import com.ixtefen.sdk.android.login.LoginSessionHolder
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.AuthTokenResponse
import com.ixtefen.sdk.android.login.model.LegacyResultCodeResponse
import com.ixtefen.sdk.android.user.account.security.api.response.VerifySecurityVerifierSwapOTPResponse
import kotlinx.coroutines.withContext
import msdk.ErrorCodes
import threading.DispatcherProvider
import tokens.AuthSession
import tokens.TokenMapper
import java.util.Locale

/**
 * Repository for account security operations that need the current login or swap token.
 * Each call validates its input, runs on a background dispatcher and maps the result.
 */
object SwapAuthRepository {

    /**
     * There is no input to validate, so loading the stored login token is the only step before
     * requestSms; a failed token load is returned as it is.
     */
    suspend fun getSwapToken(): Result2 = withContext(DispatcherProvider.background()) {
        val tokenResult: Result2 = LoginSession.loadToken()
        val result: Result2 = when (tokenResult) {
            is Result2.Success -> {
                val token = tokenResult.value as AuthToken
                AuthRepository.instance.requestSms(token.accessToken)
            }
            is Result2.Failure -> tokenResult
        }
        result.handleResult()
    }

    /**
     * The validation order decides which error the caller sees: if verificationData and
     * secondaryPassword are both invalid, only the verificationData failure comes back and
     * recipient is never checked.
     */
    suspend fun bindAccount(
        verificationData: String,
        recipient: LoginMethod,
        secondaryPassword: String,
    ): Result2 = withContext(DispatcherProvider.background()) {
        var result: Result2 = InputValidator.validateVerificationData(verificationData)
        result = when (result) {
            is Result2.Success -> InputValidator.validateSecondaryPassword(secondaryPassword)
            is Result2.Failure -> result
        }
        result = when (result) {
            is Result2.Success -> InputValidator.validateRecipient(recipient)
            is Result2.Failure -> result
        }
        // The token is loaded only after all three inputs pass, so bad input never reads the
        // session.
        result = when (result) {
            is Result2.Success -> LoginSession.loadToken()
            is Result2.Failure -> result
        }
        result = when (result) {
            is Result2.Success -> {
                val token = result.value as AuthToken
                // The arguments follow AuthRepository's order, which differs from this method's
                // own parameter order, so match them by name when changing either one.
                AuthRepository.instance.bindAccount(token.accessToken, recipient, verificationData, secondaryPassword)
            }
            is Result2.Failure -> result
        }
        result.handleResult()
    }

    suspend fun loginWithCredentials(
        recipient: LoginMethod,
        verificationData: String,
        identityData: String,
    ): Result2 = withContext(DispatcherProvider.background()) {
        // Here recipient is checked first, unlike in bindAccount, so an invalid recipient hides
        // any problem with the other two inputs.
        var result: Result2 = InputValidator.validateRecipient(recipient)
        result = when (result) {
            is Result2.Success -> InputValidator.validateVerificationData(verificationData)
            is Result2.Failure -> result
        }
        result = when (result) {
            is Result2.Success -> InputValidator.validateIdentityData(identityData)
            is Result2.Failure -> result
        }
        result = when (result) {
            is Result2.Success -> LoginSession.loadToken()
            is Result2.Failure -> result
        }
        result = when (result) {
            is Result2.Success -> {
                val token = result.value as AuthToken
                // registerAccount takes identityData before verificationData, the reverse of this
                // method's parameter order.
                AuthRepository.instance.registerAccount(
                    token.accessToken,
                    identityData,
                    verificationData,
                    recipient,
                )
            }
            is Result2.Failure -> result
        }
        result.handleResult()
    }

    /**
     * Only identityData is validated before the token is loaded and both are sent to verifyCode.
     */
    suspend fun requestOtp(identityData: String): Result2 = withContext(DispatcherProvider.background()) {
        var result: Result2 = InputValidator.validateIdentityData(identityData)
        result = when (result) {
            is Result2.Success -> LoginSession.loadToken()
            is Result2.Failure -> result
        }
        result = when (result) {
            is Result2.Success -> {
                val token = result.value as AuthToken
                AuthRepository.instance.verifyCode(token.accessToken, identityData)
            }
            is Result2.Failure -> result
        }
        result.handleResult()
    }

    /**
     * Unlike the other methods, this one works with the swap token held by LoginSessionHolder
     * rather than the stored login token. It skips handleResult because it checks the error field
     * of the AuthTokenResponse directly.
     */
    suspend fun fetchSwapToken(): Result2 = withContext(DispatcherProvider.background()) {
        val token = LoginSessionHolder.getSwapToken()
        // A null token and a token with an empty access token give the same INVALID_PARAMETER
        // failure before any network call.
        if (token == null || token.accessToken.isEmpty()) {
            return@withContext Result2.Failure(withMessage(ErrorCodes.INVALID_PARAMETER, "swap token doesn't exist"))
        }

        // verifySecurityOtp is the method in this object that stores this open ID; an empty value
        // fails with INVALID_PARAMETER before the network call.
        val swapOpenID = SecurityTokenStore.getOpenId()
        if (swapOpenID.isEmpty()) {
            return@withContext Result2.Failure(withMessage(ErrorCodes.INVALID_PARAMETER, "invalid swap openID"))
        }

        val result: Result2 = AuthRepository.instance.requestPasswordReset(swapOpenID, token.accessToken)
        when (result) {
            is Result2.Success -> {
                val response = result.value as AuthTokenResponse
                val error = response.error
                // A non-empty error string means failure even though the call itself succeeded; a
                // null or empty one moves on to token mapping.
                if (!error.isNullOrEmpty()) {
                    val errorCode = AuthRepository.instance.mapError(error)
                    // An expired swap token also ends the pending account swap
                    if (errorCode == AuthErrorCodes.SWAP_TOKEN_EXPIRED) {
                        LoginSessionHolder.clearAccountSwap()
                    }
                    // Any mapped error, expired or not, is returned as the Failure; only the
                    // expired case also clears the swap state.
                    Result2.Failure(errorCode)
                } else {
                    // The new token's platform comes from the swap token, not from the stored
                    // login token.
                    val mapped: Result2 = TokenMapper.mapToken(
                        response,
                        token.getEffectiveLoginPlatform(),
                        AuthErrorCodes.INVALID_TOKEN_RESPONSE,
                    )
                    when (mapped) {
                        is Result2.Success -> {
                            val newToken = mapped.value as AuthToken
                            // The swap state is dropped and the stored open ID reset only after
                            // mapping succeeds, then the new token is saved and made current. A
                            // mapping Failure leaves the swap token and open ID as they were.
                            LoginSessionHolder.clearAccountSwap()
                            SecurityTokenStore.setOpenId("")
                            LoginSessionHolder.saveToken(newToken)
                            // The session wraps the same newToken that was just saved, so the
                            // stored token and the current session agree.
                            val session = AuthSession(newToken)
                            LoginSessionHolder.setCurrentSession(session)
                            Result2.Success(newToken)
                        }
                        is Result2.Failure -> mapped
                    }
                }
            }
            is Result2.Failure -> result
        }
    }

    /**
     * Loads the current token and sends its access token to logout; the outcome goes through
     * handleResult like the other calls.
     */
    suspend fun refreshToken(): Result2 = withContext(DispatcherProvider.background()) {
        val tokenResult: Result2 = LoginSession.loadToken()
        val result: Result2 = when (tokenResult) {
            is Result2.Success -> {
                val currentToken = tokenResult.value as AuthToken
                AuthRepository.instance.logout(currentToken.accessToken)
            }
            is Result2.Failure -> tokenResult
        }
        result.handleResult()
    }

    suspend fun updateProfile(
        value: String,
        locale: Locale,
        recipient: LoginMethod,
    ): Result2 = withContext(DispatcherProvider.background()) {
        // The recipient is validated before the token is loaded, so an invalid recipient never
        // reads the session.
        var result: Result2 = InputValidator.validateRecipient(recipient)
        result = when (result) {
            is Result2.Success -> LoginSession.loadToken()
            is Result2.Failure -> result
        }
        result = when (result) {
            is Result2.Success -> {
                val token = result.value as AuthToken
                // For an EmailRecipient the value is dropped and null is sent; for any other
                // LoginMethod, a value of "x" is sent as "x".
                val email = if (recipient is LoginMethod.EmailRecipient) null else value
                AuthRepository.instance.signInWithCaptcha(email, locale, token.accessToken, recipient)
            }
            is Result2.Failure -> result
        }
        result.handleResult()
    }

    suspend fun updateProfileWithLocale(
        value: String,
        locale: Locale,
        recipient: LoginMethod,
    ): Result2 = withContext(DispatcherProvider.background()) {
        // This follows updateProfile, but no login token is loaded or sent; signInWithLocale
        // receives only the chosen value, the locale and the recipient.
        var result: Result2 = InputValidator.validateRecipient(recipient)
        result = when (result) {
            is Result2.Success -> {
                val email = if (recipient is LoginMethod.EmailRecipient) null else value
                AuthRepository.instance.signInWithLocale(email, locale, recipient)
            }
            is Result2.Failure -> result
        }
        result.handleResult()
    }

    /**
     * The OTP is checked before the recipient, and then both are sent with the access token to
     * bindWithToken.
     */
    suspend fun verifyOtp(otp: String, recipient: LoginMethod): Result2 = withContext(DispatcherProvider.background()) {
        var result: Result2 = InputValidator.validateOtp(otp)
        result = when (result) {
            is Result2.Success -> InputValidator.validateRecipient(recipient)
            is Result2.Failure -> result
        }
        result = when (result) {
            is Result2.Success -> LoginSession.loadToken()
            is Result2.Failure -> result
        }
        result = when (result) {
            is Result2.Success -> {
                val token = result.value as AuthToken
                AuthRepository.instance.bindWithToken(token.accessToken, otp, recipient)
            }
            is Result2.Failure -> result
        }
        result.handleResult()
    }

    suspend fun changePassword(
        credentialData: Credential.CredentialData,
        recipient: LoginMethod,
    ): Result2 = withContext(DispatcherProvider.background()) {
        // This has the same flow as verifyOtp, but a CredentialData is validated first and then
        // sent to loginWithToken.
        var result: Result2 = InputValidator.validateCredential(credentialData)
        result = when (result) {
            is Result2.Success -> InputValidator.validateRecipient(recipient)
            is Result2.Failure -> result
        }
        result = when (result) {
            is Result2.Success -> LoginSession.loadToken()
            is Result2.Failure -> result
        }
        result = when (result) {
            is Result2.Success -> {
                val token = result.value as AuthToken
                AuthRepository.instance.loginWithToken(token.accessToken, credentialData, recipient)
            }
            is Result2.Failure -> result
        }
        result.handleResult()
    }

    suspend fun submitSecurity(credentialCode: Credential.CredentialCode): Result2 = withContext(DispatcherProvider.background()) {
        var result: Result2 = InputValidator.validateCredential(credentialCode)
        result = when (result) {
            is Result2.Success -> LoginSession.loadToken()
            is Result2.Failure -> result
        }
        result = when (result) {
            is Result2.Success -> {
                val token = result.value as AuthToken
                // No recipient is taken or validated here, so loginWithToken receives null for it.
                AuthRepository.instance.loginWithToken(token.accessToken, credentialCode, null)
            }
            is Result2.Failure -> result
        }
        result.handleResult()
    }

    suspend fun verifySecurityOtp(otp: String, recipient: LoginMethod): Result2 = withContext(DispatcherProvider.background()) {
        var result: Result2 = InputValidator.validateOtp(otp)
        result = when (result) {
            is Result2.Success -> InputValidator.validateRecipient(recipient)
            is Result2.Failure -> result
        }
        // No login token is loaded: unbindAccount gets only the OTP and the recipient.
        result = when (result) {
            is Result2.Success -> AuthRepository.instance.unbindAccount(otp, recipient)
            is Result2.Failure -> result
        }
        // handleResult runs before the open ID is stored, so a response whose result code reports
        // failure stores nothing.
        result = result.handleResult()
        if (result is Result2.Success) {
            // Remember the open ID needed later to fetch the swap token
            val response = result.value as VerifySecurityVerifierSwapOTPResponse
            // The success value must be both a LegacyResultCodeResponse for handleResult and a
            // VerifySecurityVerifierSwapOTPResponse here, or a cast throws; this open ID is what
            // fetchSwapToken reads next.
            SecurityTokenStore.setOpenId(response.openId)
        }
        result
    }

    /** Turns a successful response whose result code reports failure into a failure with the mapped error. */
    private fun Result2.handleResult(): Result2 {
        return when (this) {
            is Result2.Success -> {
                // Every success value reaching this point must be a LegacyResultCodeResponse or
                // the cast throws a ClassCastException, so each AuthRepository call routed through
                // here is relied on to return one.
                val response = value as LegacyResultCodeResponse
                // A failing result code becomes a Failure carrying the code that
                // AuthRepository.mapError gives for the response's errorCode, and the response
                // itself is discarded.
                if (response.isSuccess) {
                    this
                } else {
                    Result2.Failure(AuthRepository.instance.mapError(response.errorCode))
                }
            }
            is Result2.Failure -> this
        }
    }
}
