package privacy

import android.content.Context
import app.callback.SdkCore
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The player's privacy-policy consent, kept in the app's preferences: 0 not asked yet, 1 agreed,
 * 2 rejected, 3 asked for at start.
 */
object PrivacyPolicy {
    private const val PREFS_NAME = "com.ixtefen.sdk.privacy"
    private const val KEY_STATUS = "status"

    /** Told when the player agrees (status 1) or rejects (status 2). */
    interface PrivacyPolicyCallback {
        fun onAgreed()
        fun onRejected()
    }

    private val callbacks = CopyOnWriteArraySet<PrivacyPolicyCallback>()

    @JvmStatic
    fun registerCallback(callback: PrivacyPolicyCallback) {
        callbacks.add(callback)
    }

    @JvmStatic
    fun unregisterCallback(callback: PrivacyPolicyCallback) {
        callbacks.remove(callback)
    }

    private val prefs
        get() = SdkCore.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun getStatus(): Int = prefs.getInt(KEY_STATUS, 0)

    @JvmStatic
    fun setStatus(status: Int) {
        prefs.edit().putInt(KEY_STATUS, status).apply()
        when (status) {
            1 -> callbacks.forEach { it.onAgreed() }
            2 -> callbacks.forEach { it.onRejected() }
        }
    }

    @JvmStatic
    fun isAgreed(): Boolean = getStatus() == 1

    /**
     * Device data may be collected and sent unless the player rejected the policy.
     */
    @JvmStatic
    fun isDataCollectionEnabled(): Boolean = getStatus() != 2
}
