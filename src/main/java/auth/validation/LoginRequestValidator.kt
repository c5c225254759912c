/*
 * Checks a LoginRequest before use and returns a Result2: a failure with INVALID_PARAMETER and a
 * message naming the first zero platform field or the empty accessToken, or success when every
 * check passes.
 */
package auth.validation

import app.callback.Result2
import msdk.ErrorCodes
import app.net.helpers.withMessage
import com.ixtefen.sdk.android.login.pgs.api.response.RecallTokenResponse as LoginRequest

abstract class LoginRequestValidator {
    companion object {
        @JvmStatic
        fun LoginRequest.validate(): Result2<String> {
            // Branches are tried from top to bottom and stop at the first match, so a request with
            // loginPlatform 0 and an empty accessToken reports only "invalid loginPlatform".
            return when {
                loginPlatform == 0 -> {
                    Result2.Failure(
                        error = ErrorCodes.INVALID_PARAMETER withMessage "invalid loginPlatform"
                    )
                }
                primaryPlatform == 0 -> {
                    Result2.Failure(
                        error = ErrorCodes.INVALID_PARAMETER withMessage "invalid primaryPlatform"
                    )
                }
                platform == 0 -> {
                    Result2.Failure(
                        error = ErrorCodes.INVALID_PARAMETER withMessage "invalid platform"
                    )
                }
                // Only an empty string fails here; a token made only of spaces passes.
                accessToken.isEmpty() -> {
                    Result2.Failure(
                        error = ErrorCodes.INVALID_PARAMETER withMessage "empty accessToken"
                    )
                }
                else -> {
                    Result2.success()
                }
            }
        }
    }
}
