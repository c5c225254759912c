/*
 * SDK error type whose identity is its numeric code.
 */
package msdk

class MsdkError @JvmOverloads constructor(val code: Int, val errorMessage: String, val errorCause: Throwable = Throwable("")) : Exception(
    errorMessage,
    Throwables.normalize(errorCause)
) {

    override val cause: Throwable
        get() = errorCause

    /**
     * If errorMessage is empty, this falls back to the cause's localized message, or to "" when
     * that is null.
     */
    override val message: String
        get() = errorMessage.ifEmpty {
            errorCause.localizedMessage ?: ""
        }

    override fun getLocalizedMessage(): String =
        "[$code] $errorMessage, ${errorCause.localizedMessage}"


    /**
     * Two errors with the same code are equal regardless of message or cause, which matches
     * hashCode below.
     */
    override fun equals(other: Any?): Boolean = when (other) {
        is MsdkError -> {
            if (other === this) {
                true
            } else {
                this.code == other.code
            }
        }
        else -> false
    }

    override fun hashCode(): Int = code.hashCode()

    override fun toString(): String =
        "MSDKError(code=$code, errorMessage=$errorMessage, errorCause=$errorCause)"
}
