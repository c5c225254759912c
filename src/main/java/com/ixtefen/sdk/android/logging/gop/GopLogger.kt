/*
 * Batches log lines into one task per clock minute and uploads each batch after its minute ends,
 * if the remote config enables it. The level methods add a letter prefix and call report. Under
 * the object's lock, report reuses the task whose window covers now or creates one, then appends a
 * timestamped line. Each task schedules its own upload when it is built.
 */
package com.ixtefen.sdk.android.logging.gop

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.log.LogMetadataFactory
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.log.LoginMetadata
import com.ixtefen.sdk.android.logging.gop.api.GopLoggingApi
import com.ixtefen.sdk.android.logging.gop.model.GopLoggingConfig
import com.ixtefen.sdk.android.logging.gop.model.GopLoggingConfigResponse
import com.ixtefen.sdk.android.logging.gop.model.GopLoggingMetadata
import com.ixtefen.sdk.android.model.PlatformType
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal object GopLogger : Logger.ReportHandler {

    /**
     * Cached once fetched. It stays null while no uid is available or the fetch fails, so later
     * checks retry.
     */
    @Volatile
    var config: GopLoggingConfig? = null
        private set
    /**
     * Must be set before uploads start. Otherwise fetchConfig returns without a config and every
     * finished batch is discarded.
     */
    private var parametersProvider: ParametersProvider? = null

    private val tasks = CopyOnWriteArrayList<LoggingTask>()

    /**
     * Only used inside the synchronized report.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)

    fun setParametersProvider(provider: ParametersProvider) {
        parametersProvider = provider
    }

    private suspend fun isEnable(): Boolean {
        config?.let {
            return it.enable
        }
        fetchConfig()
        return config?.enable == true
    }

    private suspend fun fetchConfig() {
        val uid = parametersProvider?.getUid() ?: return
        when (val result = GopLoggingApi.getConfig(uid)) {
            is Result.Success<GopLoggingConfigResponse> ->
                config = GopLoggingConfig(enable = result.data.status == 1, reason = result.data.reason)

            else -> return
        }
    }

    override fun e(message: String) {
        report("E $message")
    }

    override fun w(message: String) {
        report("W $message")
    }

    override fun d(message: String) {
        report("D $message")
    }

    override fun i(message: String) {
        report("I $message")
    }

    /**
     * Locks GopLogger itself, the same monitor a task takes when removing itself. This way no line
     * is appended after a task has left the list.
     */
    @Synchronized
    private fun report(message: String) {
        val timestamp = System.currentTimeMillis()
        val loginMetadata = LogMetadataFactory.create(LoginMetadata::class) as LoginMetadata?

        var task = tasks.firstOrNull {
            // The bounds are inclusive, so a line stamped exactly on the minute boundary joins the
            // ending task if it is still listed.
            timestamp <= it.endTime && timestamp >= it.startTime
        }

        if (task == null) {
            // With no login metadata, openId is null and the installed flag is 0.
            task = LoggingTask(
                metadata = GopLoggingMetadata(
                    openId = loginMetadata?.openId,
                    loginPlatform = PlatformType.getName(loginMetadata?.loginPlatformType),
                    loginPlatformAppInstalled = if (loginMetadata?.loginPlatformAppInstalled == true) 1 else 0,
                )
            )
            tasks.add(task)
        } else {
            // The task takes the newest login data, so its upload reflects the latest login in its
            // minute. A null lookup keeps the old values.
            task.updateLoginMetadata(loginMetadata)
        }

        // Each line is the formatted time, the level letter, the message and a newline.
        task.addMessage("${dateFormat.format(Date(timestamp))} $message\n")
    }

    private class LoggingTask(private var metadata: GopLoggingMetadata) {
        val startTime: Long
        val endTime: Long
        private val messages = StringBuffer()

        init {
            val timestamp = System.currentTimeMillis()
            startTime = timestamp

            // The task collects messages until the start of the next minute
            val calendar = Calendar.getInstance().apply {
                timeInMillis = timestamp
                // For example, a task created at 10:15:42.300 gets endTime 10:16:00.000 and waits
                // 17.7 seconds.
                add(Calendar.MINUTE, 1)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            endTime = calendar.timeInMillis

            GlobalScope.launch(MSDKDispatchers.IO) {
                delay(endTime - startTime)
                // The task is removed before the config check, so it leaves the list even when
                // upload is disabled.
                synchronized(GopLogger) { tasks.remove(this@LoggingTask) }
                if (!isEnable()) {
                    return@launch
                }
                // messages is read only after removal, when report can no longer append to this
                // task.
                GopLoggingApi.report(
                    metadata = metadata,
                    startTime = startTime,
                    log = messages.toString()
                )
            }
        }

        fun updateLoginMetadata(loginMetadata: LoginMetadata?) {
            loginMetadata ?: return
            metadata = metadata.copy(
                openId = loginMetadata.openId,
                loginPlatform = PlatformType.getName(loginMetadata.loginPlatformType),
                loginPlatformAppInstalled = if (loginMetadata.loginPlatformAppInstalled) 1 else 0
            )
        }

        fun addMessage(message: String) {
            messages.append(message)
        }
    }

    interface ParametersProvider {
        fun getUid(): ULong?
    }
}
