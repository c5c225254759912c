/*
 * Removes app events, or single parameters of events, that the fetched app settings mark as
 * deprecated. initialize turns filtering on and parses the restrictive data setting JSON into two
 * shared collections: whole-event names to drop, and per-event parameter lists to strip.
 * removeDeprecatedEvents and removeDeprecatedParams edit the caller's list or map in place, and do
 * nothing until initialize has run. Every entry point checks CrashShield first and reports any
 * throwable to it rather than letting it escape.
 */
package app.deprecation

import com.facebook.internal.FetchedAppSettingsManager as AppSettingsManager
import com.facebook.internal.Utility
import com.facebook.FacebookSdk
import com.facebook.internal.instrument.crashshield.CrashShieldHandler as CrashShield
import com.facebook.appevents.AppEvent
import org.json.JSONObject

/**
 * Filters out deprecated events and deprecated event parameters configured in the app settings.
 */
object DeprecatedEventFilter {

    /**
     * Set before the config loads, so filtering stays on even if loading returns early or fails.
     */
    private var enabled = false
    /**
     * Events that are kept but have listed parameters stripped; cleared and rebuilt on each
     * loadConfig.
     */
    private val deprecatedEvents: MutableList<DeprecatedEvent> = mutableListOf()
    /**
     * Names flagged is_deprecated_event; matching events are removed whole.
     */
    private val deprecatedEventNames: MutableSet<String> = HashSet()

    /**
     * One settings entry: an event name and the parameter keys to strip from it, empty when the
     * entry has no deprecated_param array.
     */
    class DeprecatedEvent(
        private var eventName: String,
        private var deprecateParams: List<String>
    ) {
        fun getDeprecateParams(): List<String> {
            return deprecateParams
        }

        fun getEventName(): String {
            return eventName
        }

        fun setDeprecateParams(params: List<String>) {
            deprecateParams = params
        }
    }

    @JvmStatic
    fun initialize() {
        if (CrashShield.isObjectCrashing(DeprecatedEventFilter::class.java)) {
            return
        }
        try {
            enabled = true
            loadConfig()
        } catch (t: Throwable) {
            CrashShield.handleThrowable(t, DeprecatedEventFilter::class.java)
        }
    }

    @Synchronized
    private fun loadConfig(){
        if (CrashShield.isObjectCrashing(this)) {
            return
        }
        try {
            val appSettings =
                AppSettingsManager.queryAppSettings(FacebookSdk.getApplicationId(), false)
                    ?: return
            val jsonStr = appSettings.restrictiveDataSetting ?: ""
            if (jsonStr.isEmpty()) {
                return
            }
            val jsonObject = JSONObject(jsonStr)
            // Each JSON key is an event name; a value that is not an object makes getJSONObject
            // throw, and the Exception catch ends parsing with the entries read so far kept.
            deprecatedEvents.clear()
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val eventObject = jsonObject.getJSONObject(key) ?: continue
                if (eventObject.optBoolean("is_deprecated_event")) {
                    deprecatedEventNames.add(key)
                } else {
                    val jsonArray = eventObject.optJSONArray("deprecated_param")
                    val deprecatedEvent = DeprecatedEvent(key, ArrayList())
                    if (jsonArray != null) {
                        deprecatedEvent.setDeprecateParams(Utility.convertJSONArrayToList(jsonArray))
                    }
                    deprecatedEvents.add(deprecatedEvent)
                }
            }

        } catch (e: Exception) {
        } catch (t: Throwable) {
            CrashShield.handleThrowable(t, this)
        }
    }

    @JvmStatic
    fun removeDeprecatedParams(parameters: MutableMap<String, Any?>, eventName: String) {
        if (CrashShield.isObjectCrashing(DeprecatedEventFilter::class.java)) {
            return
        }
        try {
            if (!enabled) {
                return
            }
            // Keys are copied so removing from the map does not disturb the loop, and the event
            // list is copied so a reload clearing it cannot break iteration. Example: an entry for
            // purchase listing x turns parameters {x=1, y=2} into {y=2}.
            val keySet = ArrayList(parameters.keys)
            val deprecatedEvents = ArrayList(deprecatedEvents)
            for (event in deprecatedEvents) {
                if (event.getEventName() == eventName) {
                    for (p in keySet) {
                        if (event.getDeprecateParams().contains(p)) {
                            parameters.remove(p)
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            CrashShield.handleThrowable(t, DeprecatedEventFilter::class.java)
        }
    }

    @JvmStatic
    fun removeDeprecatedEvents(events: MutableList<AppEvent>) {
        if (CrashShield.isObjectCrashing(DeprecatedEventFilter::class.java)) {
            return
        }
        try {
            if (!enabled) {
                return
            }
            // Removal goes through the iterator, so the caller's list shrinks in place without a
            // concurrent-modification error.
            val iterator = events.iterator()
            while (iterator.hasNext()) {
                val event = iterator.next()
                if (deprecatedEventNames.contains(event.name)) {
                    iterator.remove()
                }
            }
        } catch (t: Throwable) {
            CrashShield.handleThrowable(t, DeprecatedEventFilter::class.java)
        }
    }
}
