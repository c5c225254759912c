package com.ixtefen.sdk.android.model

import androidx.core.util.ObjectsCompat

/** only identify instances with code value
 * @property code specific number code to differentiate error
 * @property errorMessage primary message
 * @property errorCause root exception cause
 * */
data class MSDKError(val code: Int, internal val errorMessage: String,
    internal val errorCause: Throwable = Throwable("")
) : Exception(
    errorMessage, ensureMessageIsNotNull(errorCause)
) {
    /**
     * An empty errorMessage falls back to the cause's message, then to "".
     */
    override val message: String
        get() = errorMessage.ifEmpty { errorCause.message ?: "" }

    /** print specific code number for Debugging */
    override fun getLocalizedMessage(): String =
        "[$code] $errorMessage, ${errorCause.message ?: ""}"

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
