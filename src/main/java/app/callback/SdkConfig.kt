/*
 * Holds the SDK's immutable settings, built only through Builder; unset builder fields fall back
 * to defaults when build() runs, and toBuilder copies an existing config back into a Builder so
 * callers can change a few values and build again. LogConfig is a separate mutable holder for
 * logging switches that the config keeps by reference.
 */
package app.callback

import java.util.concurrent.TimeUnit

class SdkConfig private constructor(
    val isEnabled: Boolean, val primaryHost: String, val secondaryHost: String, val appKey: String,
    val environment: SdkCore.Environment, private val prefix: String,
    val isLogEnabled: Boolean, val isRetryEnabled: Boolean,
    val version: String,
    val connectTimeout: Long, val readTimeout: Long,
    val logConfig: LogConfig, val isProduction: Boolean,
    val extraUserAgents: Array<String>
) {
    fun getPrefix(): String {
        return prefix
    }

    /** HTTP traffic is logged with the debug log on (MSDKConfigs.enableDebug). */
    val isLoggingEnabled: Boolean
        get() = isEnabled

    /**
     * Fluent setters return the same instance so calls can be chained; a new LogConfig starts with
     * console and file output on and an empty file name.
     */
    class LogConfig {
        fun isEnabled(): Boolean {
            return isEnabled
        }

        fun isConsoleEnabled(): Boolean {
            return isConsoleEnabled
        }

        fun isFileEnabled(): Boolean {
            return isFileEnabled
        }

        var fileName: String = ""
            private set
        private var isEnabled = false
        private var isConsoleEnabled = true
        private var isFileEnabled = true

        fun setConsoleEnabled(value: Boolean): LogConfig {
            isConsoleEnabled = value
            return this
        }

        fun setFileName(fileName: String): LogConfig {
            this.fileName = fileName
            return this
        }

        fun setFileEnabled(value: Boolean): LogConfig {
            isFileEnabled = value
            return this
        }
    }

    class Builder {
        /**
         * Nullable so build() can tell a value that was never set from an explicit false and
         * derive a default instead.
         */
        private var isEnabled: Boolean? = null
        private var isProduction: Boolean? = null
        /**
         * Defaults in milliseconds: one hour is 3,600,000 and two days is 172,800,000; the timeout
         * setters fall back to these.
         */
        private val defaultConnectTimeout = TimeUnit.HOURS.toMillis(1)
        private val defaultReadTimeout = TimeUnit.DAYS.toMillis(2)
        private var primaryHost = ""
        private var secondaryHost = ""
        private var prefix = ""
        private var appKey = ""
        private var environment = SdkCore.Environment.PRODUCTION
        private var isLogEnabled = true
        private var isRetryEnabled = true
        private var version = ""
        private var connectTimeout: Long = defaultConnectTimeout
        private var readTimeout: Long = defaultReadTimeout
        private var logConfig = LogConfig()
        private var extraUserAgent = arrayOf<String>()

        /**
         * An unset isEnabled becomes DebugHelper.isDebuggable(), which reads SdkCore.application,
         * so that property must already be assigned here. An unset isProduction follows the
         * environment: TEST gives false, PRODUCTION gives true.
         */
        fun build(): SdkConfig {
            return SdkConfig(
                isEnabled ?: DebugHelper.isDebuggable(),
                primaryHost, secondaryHost, appKey, environment, prefix,
                isLogEnabled, isRetryEnabled, version,
                connectTimeout, readTimeout, logConfig,
                isProduction ?: (environment == SdkCore.Environment.PRODUCTION),
                extraUserAgent
            )
        }

        fun setPrimaryHost(host: String): Builder {
            primaryHost = host
            return this
        }

        fun setConnectTimeout(value: Long): Builder {
            // Zero or negative is taken as use-the-default: setConnectTimeout(0) and
            // setConnectTimeout(-5) both store 3,600,000.
            connectTimeout = if (value > 0) value else defaultConnectTimeout
            return this
        }

        fun setSecondaryHost(host: String): Builder {
            secondaryHost = host
            return this
        }

        fun setReadTimeout(value: Long): Builder {
            // Same rule as the connect timeout; a non-positive value restores 172,800,000 ms.
            readTimeout = if (value > 0) value else defaultReadTimeout
            return this
        }

        fun setAppKey(key: String): Builder {
            appKey = key
            return this
        }

        fun setEnabled(enabled: Boolean): Builder {
            isEnabled = enabled
            return this
        }

        fun setEnvironment(environment: SdkCore.Environment): Builder {
            this.environment = environment
            return this
        }

        /**
         * The array is stored as given, not copied, so later changes to its elements show up in
         * the built config.
         */
        fun setExtraUserAgents(extraUserAgent: Array<String>): Builder {
            this.extraUserAgent = extraUserAgent
            return this
        }

        fun setVersion(version: String): Builder {
            this.version = version
            return this
        }

        fun setLogConfig(configs: LogConfig): Builder {
            logConfig = configs
            return this
        }

        fun setProduction(value: Boolean): Builder {
            isProduction = value
            return this
        }

        fun setRetryEnabled(value: Boolean): Builder {
            isRetryEnabled = value
            return this
        }

        fun setLogEnabled(value: Boolean): Builder {
            isLogEnabled = value
            return this
        }

        fun setPrefix(prefix: String): Builder {
            this.prefix = prefix
            return this
        }
    }

    /**
     * Values already resolved by build() are passed explicitly, so a rebuilt config keeps the same
     * isEnabled and isProduction even if the environment or the debuggable flag would now give
     * another default. The LogConfig is the same instance, so setters called on it afterward
     * affect both configs.
     */
    fun toBuilder(): Builder {
        return Builder()
            .setEnabled(isEnabled)
            .setPrimaryHost(primaryHost)
            .setSecondaryHost(secondaryHost)
            .setAppKey(appKey)
            .setEnvironment(environment)
            .setPrefix(prefix)
            .setLogEnabled(isLogEnabled)
            .setRetryEnabled(isRetryEnabled)
            .setVersion(version)
            .setConnectTimeout(connectTimeout)
            .setReadTimeout(readTimeout)
            .setLogConfig(logConfig)
            .setProduction(isProduction)
            .setExtraUserAgents(extraUserAgents)
    }
}
