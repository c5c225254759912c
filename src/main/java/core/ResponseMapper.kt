package core

import app.auth.AuthErrorCodes
import com.ixtefen.sdk.android.model.DataResponse
import com.ixtefen.sdk.android.model.ResponseCode
import msdk.ErrorCodes
import msdk.MsdkError

/** The error of a response that carries no data, from its code (as the v5.11 AnnouncementApi maps it). */
internal object ResponseMapper {
    fun wrap(response: DataResponse<*>): MsdkError = when (response.getCode()) {
        ResponseCode.ERROR_PARAM -> ErrorCodes.INVALID_PARAMETER
        ResponseCode.UNAUTHENTICATED -> AuthErrorCodes.INVALID_TOKEN
        else -> ErrorCodes.SERVER_ERROR
    }
}
