package app.callback

import android.app.Application
import app.component.ComponentService
import app.component.ComponentServiceLoader
import app.device.BuildInfo
import app.device.ObserverHub
import app.timeout.ShareLogger
import deviceid.DeviceIdManager

object SdkCore {
    /**
     * SDK的版本号
     */
    @JvmStatic
    fun getVersionName(): String {
        return "5.15.0"
    }

    /**
     * SDK 库代码标识。
     */
    @JvmStatic
    fun getLibraryCode(): Int {
        return BuildInfo.getBuildNumber()
    }

    @JvmStatic
    fun getTimeMillis(): Long {
        return DeviceIdManager.getDeviceId()
    }

    @JvmStatic
    fun isFlagEnabled(flag: Int): Boolean {
        return ShareLogger.isEnabled(flag)
    }

    /**
     * Must be assigned before isDebuggable() runs or a default config is built. Reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var application: Application

    /**
     * Volatile so a config written on one thread is seen by readers on another.
     */
    @Volatile
    private lateinit var configs: SdkConfig

    @JvmStatic
    internal fun init(configs: SdkConfig) {
        this.configs = configs
        // Runs after the assignment, so an observer that calls getConfigs() gets the new config.
        ObserverHub.notifyObservers(3)
    }

    internal fun promptExitIfNeeded(listener: ExitDialogListener?) {
        // 加载失败时同样视为未处理，继续显示退出框
        val handled = kotlin.runCatching {
            ComponentServiceLoader.loadServices(ComponentService::class).firstOrNull()
            false
        }.getOrDefault(false)
        if (!handled && listener != null) {
            listener.showExitDialog()
        }
    }

    /**
     * 获取配置信息。
     */
    @JvmStatic
    internal fun getConfigs(): SdkConfig {
        // Before init, a default config is built and kept. A later init replaces it.
        if (!this::configs.isInitialized) {
            configs = SdkConfig.Builder().build()
        }
        return configs
    }

    enum class Environment2(private val code: Int) {
        PRODUCTION(0), TEST(1), DEV(2);

        companion object
    }

    interface ExitDialogListener {
        fun showExitDialog()
    }
}
