/*
 * Process-wide entry point holding the host Application and the active SdkConfig: init stores a
 * config and notifies ObserverHub, while configs hands out that config or lazily builds a default
 * one when init has not run.
 */
package app.callback

import android.app.Application
import app.component.ComponentService
import app.component.ComponentServiceLoader
import app.device.BuildInfo
import app.device.ObserverHub
import app.timeout.ShareLogger
import deviceid.DeviceIdManager

object SdkCore {
    /** Java reaches the object as SdkCore.instance. */
    @JvmField
    val instance = this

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
    fun getDeviceId(): Long {
        return DeviceIdManager.getDeviceId()
    }

    @JvmStatic
    fun isFlagEnabled(flag: Int): Boolean {
        return ShareLogger.isEnabled(flag)
    }

    /**
     * Must be assigned before configs is first read without a prior init, since the default build
     * reads the application's debuggable flag; reading it unassigned throws.
     */
    @JvmStatic
    lateinit var application: Application

    /**
     * Volatile so a config stored by init on one thread is seen by readers on other threads.
     */
    @Volatile
    private lateinit var currentConfigs: SdkConfig

    @JvmStatic
    fun init(configs: SdkConfig) {
        this.currentConfigs = configs
        ObserverHub.notifyObservers(3)
    }

    fun promptExitIfNeeded(listener: ExitDialogListener?) {
        // 加载失败时同样视为未处理，继续显示退出框
        val handled = kotlin.runCatching {
            ComponentServiceLoader.loadServices(ComponentService::class).firstOrNull()
            false
        }.getOrDefault(false)
        // The dialog is shown only when a listener is given; a null listener makes the call a
        // no-op.
        if (!handled && listener != null) {
            listener.showExitDialog()
        }
    }

    /**
     * 获取配置信息。
     */
    @JvmStatic
    val configs: SdkConfig
        get() {
            if (!this::currentConfigs.isInitialized) {
                currentConfigs = SdkConfig.Builder().build()
            }
            return currentConfigs
        }

    enum class Environment(private val code: Int) {
        PRODUCTION(0), TEST(1), DEV(2);

        companion object
    }

    interface ExitDialogListener {
        fun showExitDialog()
    }
}
