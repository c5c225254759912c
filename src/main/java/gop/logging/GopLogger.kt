/*
 * Collects error, debug and warn lines into per-minute buffers and uploads each buffer once its
 * minute ends, provided logging is enabled. Every appended line gets a timestamp and joins the
 * pending buffer whose time window covers the current moment, or a new buffer is created. Each
 * buffer starts its own coroutine that waits until the next minute boundary, drops the buffer from
 * the pending list and checks the enable flag. That check uses the cached config or fetches one
 * through the provider. The logger, its buffers and their coroutines share the pending list and
 * the config cache.
 */
package gop.logging

import app.callback.Result2 as Result
import v1.Logger2
import v1.LoginInfoRegistry
import v1.LoginMetadata
import com.ixtefen.sdk.android.executor.MSDKDispatchers as IoDispatchers
import app.logging.GopLoggingConfig
import com.ixtefen.sdk.android.logging.gop.model.GopLoggingConfigResponse
import com.ixtefen.sdk.android.logging.gop.model.GopLoggingMetadata
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.api.LogApi
import msdk.LoginTypeDef
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/**
 * GOP 日志收集器，实现 [Logger2.Sink] 接口。
 *
 * 日志会被写入到 LogBuffer 中，每个 LogBuffer 在当前分钟结束后，若日志已启用则上传。
 */
object GopLogger : Logger2.Sink {

    /**
     * Supplies the value passed to LogApi.fetchConfig when nothing is cached yet; a null result
     * still triggers a fetch with null.
     */
    interface ConfigProvider {
        fun getConfig(): ULong?
    }

    /**
     * While unset, the lazy fetch is skipped, so uploads stay disabled until updateConfig caches a
     * config.
     */
    private var configProvider: ConfigProvider? = null

    /**
     * Volatile because buffer coroutines on IO threads read it while fetches write it.
     */
    @Volatile
    private var configCache: GopLoggingConfig? = null

    /**
     * Copy-on-write lets appendLog scan the list while buffer coroutines remove expired entries
     * from other threads.
     */
    private val pendingBuffers = CopyOnWriteArrayList<LogBuffer>()
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)

    fun setConfigProvider(provider: ConfigProvider) {
        configProvider = provider
    }

    override fun error(message: String) = appendLog("E $message")
    override fun debug(message: String) = appendLog("D $message")
    override fun warn(message: String) = appendLog("W $message")

    /**
     * Runs on the GopLogger monitor, the same lock a buffer takes before leaving the list, so no
     * line is added to a buffer that is being removed.
     */
    @Synchronized
    private fun appendLog(message: String) {
        val now = System.currentTimeMillis()
        val metadata = LoginInfoRegistry.findLoginInfo(LoginMetadata::class) as LoginMetadata?

        var buffer = pendingBuffers.firstOrNull { now in it.createdAt..it.expiresAt }
        if (buffer == null) {
            buffer = LogBuffer(
                GopLoggingMetadata(
                    openId = metadata?.openId,
                    loginPlatform = LoginTypeDef.CONVERTER.toName(metadata?.loginPlatformType),
                    loginPlatformAppInstalled = if (metadata?.loginPlatformAppInstalled == true) 1 else 0
                )
            )
            pendingBuffers.add(buffer)
        } else {
            // A reused buffer takes the latest login info, so the upload reflects the last login
            // state.
            buffer.updateMetadata(metadata)
        }
        buffer.append("${synchronized(dateFormat) { dateFormat.format(Date(now)) }} $message\n")
    }

    /**
     * A failed fetch leaves the cache null, so this returns false and the next buffer tries again.
     */
    private suspend fun isLoggingEnabled(): Boolean {
        configCache?.let { return it.enable }
        fetchConfig()
        return configCache?.enable ?: false
    }

    /** Asks the log requirements again for the user now logged in (a guest's [uid], else null). */
    suspend fun updateConfig(uid: Long?) = fetchConfig(uid?.toULong())

    private suspend fun fetchConfig() {
        configProvider?.let { provider -> fetchConfig(provider.getConfig()) }
    }

    private suspend fun fetchConfig(config: ULong?) {
        val result = LogApi.fetchConfig(config)
        // Only a successful result replaces the cache; a status of 1 means enabled.
        if (result is Result.Success<*>) {
            val response = result.data as GopLoggingConfigResponse
            configCache = GopLoggingConfig(enable = response.status == 1, reason = response.reason)
        }
    }

    private class LogBuffer(initialMetadata: GopLoggingMetadata) {
        val createdAt: Long = System.currentTimeMillis()
        /**
         * Rounds up to the start of the next minute: created at 10:15:42.300 gives 10:16:00.000,
         * an 17,700 ms wait.
         */
        val expiresAt: Long = Calendar.getInstance().apply {
            timeInMillis = createdAt
            add(Calendar.MINUTE, 1)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

        private var metadata = initialMetadata
        private val buffer = StringBuffer()

        init {
            GlobalScope.launch(IoDispatchers.IO) {
                val ttl = expiresAt - createdAt
                delay(ttl)
                // Removal happens before the enable check, so a buffer is dropped even when
                // nothing is uploaded.
                synchronized(GopLogger) { pendingBuffers.remove(this@LogBuffer) }
                if (!isLoggingEnabled()) return@launch
                LogApi.uploadLogs(
                    meta = metadata,
                    timestamp = createdAt,
                    log = buffer.toString()
                )
            }
        }

        fun append(message: String) {
            buffer.append(message)
        }

        fun updateMetadata(metadata: LoginMetadata?) {
            // Null login info keeps the previous metadata.
            metadata ?: return
            this.metadata = this.metadata.copy(
                openId = metadata.openId,
                loginPlatform = LoginTypeDef.CONVERTER.toName(metadata.loginPlatformType),
                loginPlatformAppInstalled = if (metadata.loginPlatformAppInstalled) 1 else 0
            )
        }
    }
}
