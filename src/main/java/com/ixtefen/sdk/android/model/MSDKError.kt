package com.ixtefen.sdk.android.model

import androidx.core.util.ObjectsCompat

/** only identify instances with code value
 * @property code specific number code to differentiate error
 * @property detail primary message
 * @property errorCause root exception cause
 * */
data class MSDKError(val code: Int, internal val detail: String,
    internal val errorCause: Throwable = Throwable("")
) : Exception(
    detail, ensureMessageIsNotNull(errorCause)
) {
    /**
     * An empty detail falls back to the cause's message, then to "".
     */
    override val message: String
        get() = detail.ifEmpty { errorCause.message ?: "" }

    /** print specific code number for Debugging */
    override fun getLocalizedMessage(): String =
        "[$code] $detail, ${errorCause.message ?: ""}"

    /**
     * Never null. The default cause is a Throwable with an empty message.
     */
    override val cause: Throwable
        get() = errorCause

    /**
     * Equality and hashCode use only code. Errors with the same code but different messages
     * compare equal and collapse to one entry in sets or map keys.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is MSDKError) return false
        return code == other.code
    }

    override fun hashCode(): Int = ObjectsCompat.hash(code)
}
