package app.logout

import android.app.Activity

/**
 * Token handler that starts its flow with a text parameter.
 */
abstract class BaseLogoutActivity(activity: Activity) : BaseTokenLoginHandler(activity)
{
    /** Starts the flow with an optional reason string. */
    fun logoutWithReason(reason: String?)
    {
        startTokenExchange(TextLogoutReason(reason))
    }

    open class TextLogoutReason(text: String?) : BaseTokenLoginHandler.TokenParams
    {
        // Valid only for a non-empty reason; a null reason is kept as an empty string but is never
        // valid.
        private val hasReason: Boolean = !text.isNullOrEmpty()

        val reason: String = text ?: ""

        override val isValid: Boolean
            get() = hasReason
    }
}
