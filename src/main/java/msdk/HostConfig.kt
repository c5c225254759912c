/*
 * Builds the base URL for the current environment. A non-empty overrideHost result wins; otherwise
 * SdkCore's environment picks the production, dev or test host. A missing scheme is then filled
 * in, and the result is checked against HOST_PATTERN.
 */
package msdk

import android.webkit.URLUtil
import app.callback.SdkCore

open class HostConfig(
    private val testHost: String = "",
    private val devHost: String = testHost,
    val productionHost: DomainHost,
    private val overrideHost: () -> String = { "" }
) {

    fun resolveUrl(): String {
        // overrideHost is invoked on every resolveUrl call, so its value can differ from one call
        // to the next.
        val host = overrideHost().ifEmpty {
            when (SdkCore.configs.environment) {
                SdkCore.Environment.PRODUCTION -> productionHost.resolvedHost
                SdkCore.Environment.DEV -> devHost
                SdkCore.Environment.TEST -> testHost
            }
        }.let { candidate ->
            if (URLUtil.isNetworkUrl(candidate)) {
                candidate
            } else {
                "https://$candidate"
            }
        }
        // Anything outside scheme, domain, TLD (or an IPv4 address), an optional port and an
        // optional trailing slash yields "". For example, a path fails.
        return if (HOST_PATTERN.matches(host)) {
            host
        } else {
            ""
        }
    }

    override fun toString() = """
                Test domain: $testHost
                Dev domain: $devHost
                Production domain: ${productionHost.host}
               """.trimIndent()

    companion object {
        private const val SCHEME_PATTERN = "https?://"
        // The second alternative lets a final numeric label of up to three digits pass, so dotted
        // IPv4 addresses match.
        private const val TLD_PATTERN = "[a-z]{2,}|\\d{1,3}"
        private const val PORT_PATTERN = "(:\\d{1,5})?"
        private const val DOMAIN_PATTERN = "[\\w.-]+"
        private val HOST_PATTERN =
            Regex("^($SCHEME_PATTERN)($DOMAIN_PATTERN)\\.($TLD_PATTERN)$PORT_PATTERN(/?)$", RegexOption.IGNORE_CASE)
    }
}
