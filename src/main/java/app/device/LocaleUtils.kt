package app.device

import app.callback.DebugHelper
import app.callback.SdkCore
import java.util.Locale

object LocaleUtils {
    /** Java reaches the object as LocaleUtils.instance. */
    @JvmField
    val instance = this

    fun Locale.toStringCompat(): String {
        val string = this.toString()
        // The language code leads the string, so only that occurrence is replaced
        return if (this.language.equals("in", true))
            string.replaceFirst("in", "id", true)
        else
            string
    }

    @get:JvmName("currentLocaleValue")
    val currentLocale: Locale
        get() = getCurrentLocale()

    /**
     * Only language and country are kept; any variant or script in the system locale is dropped.
     */
    fun getCurrentLocale(): Locale {
        val locale: Locale = if (DebugHelper.AndroidVersion.isAndroid13OrLater) {
            SdkCore.application.resources.configuration.locales.get(0)
                ?: Locale.getDefault()
        } else {
            Locale.getDefault()
        }
        // Create a new instance of Locale using the language and country
        return Locale(locale.language, locale.country)
    }

    fun parseLocale(input: String): Locale {
        // Return current locale immediately if input is empty/blank
        if (input.isBlank()) return getCurrentLocale()

        // Normalize separators (_ → -)
        val sanitized = input.replace('_', '-')

        // First try standard BCP-47 parsing
        val locale = Locale.forLanguageTag(sanitized)
        // language code is non-empty → valid tag
        if (locale.language.isNotEmpty()) return locale

        // Reached only when the tag yields no language; four or more parts fall back to the
        // current locale.
        val parts = sanitized.split('-')
        return when (parts.size) {
            1 -> Locale(parts[0].lowercase(Locale.ROOT))
            2 -> Locale(parts[0].lowercase(Locale.ROOT), parts[1].uppercase(Locale.ROOT))
            3 -> Locale(parts[0].lowercase(Locale.ROOT), parts[1].uppercase(Locale.ROOT), parts[2])
            else -> getCurrentLocale()
        }
    }
}
