/*
 * Holds a share result decoded from the reply bundle, with its error fields exposed through the
 * base response type.
 */
package app.share4

import android.os.Bundle
import sharebase.BaseShareResponse

// Type 4: share response
internal data class ShareResponse(
    val state: String?,
    override val errorCode: Int,
    val subErrorCode: Int?,
    override val errorMsg: String?,
    val extras: Bundle?
) : BaseShareResponse() {

    private val type = 4

}
