/*
 * Holds one log line with its level and source, and offers a copy of the text with secrets masked.
 */
package msdk

import app.callback.SdkCore

data class LogMessage(
    val rawMessage: String,
    val severity: LogLevel = LogLevel.INFO,
    val lineNumber: Int = -1,
    val sourceId: String = ""
) {

    // Masks token-like parameters and 64-digit hex keys
    val redactedMessage: String
        get() {
            // Masking happens only when isEnabled is false; otherwise the raw text is returned.
            // For example, "access_token=abc&x=1" becomes "access_token=******&x=1".
            return if (!SdkCore.configs.isEnabled) {
                TOKEN_PATTERN.replace(rawMessage) { match ->
                    "${match.groupValues[1]}=******"
                }.replace(HEX_KEY_PATTERN, "******")
            } else {
                rawMessage
            }
        }

    enum class LogLevel(val label: String) {
        INFO("INFO"),
        DEBUG("DEBUG"),
        ERROR("ERROR"),
        WARNING("WARNING")
    }

    companion object {

        private val TOKEN_PATTERN = Regex(
            "(?i)(token|client_secret|app_key|access_token|code|token_session)=" +
                    "(?:\"[^\"]*\"|'[^']*'|[^\\s&\"',.)\\]}]+)(?=\\s|&|[,.)\\]}'\"]|$)"
        )

        /**
         * The lookarounds require the 64 hex digits to stand alone, so a 65-digit run is left
         * untouched.
         */
        private val HEX_KEY_PATTERN = Regex("(?<![0-9a-fA-F])[0-9a-fA-F]{64}(?![0-9a-fA-F])")
    }
}
