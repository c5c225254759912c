/*
 * Pushes the guest UID, as a Long, into GopLogger's config; non-guest logins pass null.
 */
package com.ixtefen.sdk.android.login

import com.ixtefen.sdk.android.model.PlatformType
import gop.logging.GopLogger
import com.ixtefen.sdk.android.login.guest.storage.GuestSharedPrefStorage

/**
 * 用于更新logging中的配置
 */
class LoggingConfigUpdater {

    /**
     * 获取更新配置需要的信息
     */
    suspend fun updateConfig() {
        var uid: Long? = null
        if (AccountManager.loginPlatformType == PlatformType.GUEST) {
            // Non-numeric text, such as an empty string, yields null rather than throwing.
            uid = GuestSharedPrefStorage().getUIDSync().toLongOrNull()
        }

        GopLogger.updateConfig(uid)
    }
}
