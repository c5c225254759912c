/*
 * Forwards an event to firebaseLogger only when this process was sampled and the event name
 * contains "gps"; every other event is dropped.
 */
package analytics

import android.content.Context
import android.os.Bundle
import kotlin.random.Random
import com.facebook.appevents.InternalAppEventsLogger as FirebaseLogger

class AnalyticsLogger(context: Context) {
    private val firebaseLogger = FirebaseLogger(context)

    private fun isGpsEvent(eventName: String?): Boolean {
        return eventName?.contains("gps") == true
    }

    fun logEvent(eventName: String?, bundle: Bundle?) {
        if (!SAMPLED) {
            return
        }

        if (!isGpsEvent(eventName))
            return

        firebaseLogger.logEventImplicitly(eventName, bundle)
    }

    /**
     * SAMPLED is drawn once when the companion initializes, so every logger in a process shares
     * one decision.
     */
    companion object {
        // Logging is enabled for roughly 1 in 10000 processes
        private val SAMPLED: Boolean = Random.nextDouble() <= 0.0001
    }
}
