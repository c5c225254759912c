/*
 * Turns raw event-name strings into enum values, mapping any unrecognized string to OTHER.
 */
package app.events

enum class EventType {
    MOBILE_APP_INSTALL,
    CUSTOM,
    OTHER;

    companion object {
        fun fromRawValue(rawValue: String) = when (rawValue) {
            "MOBILE_APP_INSTALL" -> MOBILE_APP_INSTALL
            "CUSTOM_APP_EVENTS" -> CUSTOM
            else -> OTHER
        }
    }
}
