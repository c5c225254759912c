/*
 * Records whether localization succeeded, failed or was not specified; fromBoolean maps true to
 * SUCCEED and false to FAILED and never yields NOT_SPECIFIED.
 */
package app.payment.billing

enum class LocalizeResult {
    NOT_SPECIFIED,

    SUCCEED,

    FAILED;

    companion object {
        fun fromBoolean(success: Boolean): LocalizeResult {
            return if (success) SUCCEED else FAILED
        }
    }
}
