package app.logging

/**
 * Configuration for GOP logging
 */
internal data class GopLoggingConfig(
    val enable: Boolean,
    val reason: String?
)
