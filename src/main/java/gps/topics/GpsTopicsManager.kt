/*
 * Keeps a process-wide started flag that markStarted sets, wrapped in a crash guard that skips the
 * call once this class is flagged as crashing and reports any throwable.
 */
package gps.topics

import com.facebook.internal.instrument.crashshield.CrashShieldHandler as CrashGuard
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

object GpsTopicsManager {

    private val TAG = GpsTopicsManager::class.java.toString()

    /**
     * Created on first access only.
     */
    private val executor: ExecutorService by lazy {
        Executors.newCachedThreadPool()
    }

    private val started = AtomicBoolean(false)

    @JvmStatic
    fun markStarted() {
        if (CrashGuard.isObjectCrashing(GpsTopicsManager::class.java)) return
        try {
            started.set(true)
        } catch (t: Throwable) {
            CrashGuard.handleThrowable(t, GpsTopicsManager::class.java)
        }
    }
}
