package app.payment2

import app.auth.AuthErrorCodes
import retrofit2.Response as ApiResponse
import app.net.helpers.ResponseUtils
import app.net.helpers.withMessage
import com.ixtefen.sdk.android.payment.api.response.PaymentBaseResponse
import msdk.ErrorCodes

/**
 * Extracts the [PaymentBaseResponse] from an [ApiResponse], throwing if the
 * response indicates an error.
 */
internal fun <R : PaymentBaseResponse> ApiResponse<R>.unwrapResponse(): R =
    mapResponse { it }

/**
 * Maps the [PaymentBaseResponse] contained in an [ApiResponse] using [transform], checking the response
 * code first. Throws if the response indicates an error.
 */
internal fun <R : PaymentBaseResponse, T : Any> ApiResponse<R>.mapResponse(
    transform: (R) -> T,
): T {
    return ResponseUtils.parseBody(this, { ppHttpResponse: R ->
        when (ppHttpResponse.code) {
            // Codes 0 and 3 both count as success and go to transform; every other code throws
            // instead.
            0, 3 -> {
                transform(ppHttpResponse)
            }
            else -> {
                // Known server codes map to specific errors and unknown ones fall back to
                // SERVER_ERROR, e.g. 1003 gives SERVER_ERROR with the code and error text in the
                // message.
                val error = when (ppHttpResponse.code) {
                    1001 -> ErrorCodes.INVALID_PARAMETER
                    1002 -> AuthErrorCodes.INVALID_SESSION
                    1004 -> ErrorCodes.NOT_AUTHORIZED
                    1005 -> ErrorCodes.INVALID_SIGNATURE
                    else -> ErrorCodes.SERVER_ERROR
                }
                throw error.withMessage("code: ${ppHttpResponse.code}, error: ${ppHttpResponse.error}")
            }
        }
    }, null)
}
