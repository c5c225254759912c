package com.ixtefen.sdk.android.model

/**
 * @property message message of log.
 * @property lineNumber line number of log.
 * @property source source of log.
 * @property severity severity of log.
 * **/
data class LogMessage(
    val message: String,
    val severity: Severity = Severity.INFO,
    val lineNumber: Int = -1,
    val source: String = "",
) {
    /**
     * Each value string equals its constant's name, and INFO is LogMessage's default severity.
     */
    enum class Severity(val value: String) {
        INFO("INFO"),
        DEBUG("DEBUG"),
        ERROR("ERROR"),
        WARNING("WARNING"),
    }
}
