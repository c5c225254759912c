package msdk

/** Share errors under the names the TikTok share uses. */
object ShareErrorCode {
    @JvmField
    val INVALID_PARAMS: MsdkError = ErrorCodes.INVALID_PARAMETER
}
