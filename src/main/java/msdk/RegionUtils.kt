/*
 * Region helpers: an empty string falls back to the current locale's country, and matching ignores
 * case.
 */
package msdk

import app.device.LocaleUtils

object RegionUtils {

    fun String.region() = this.ifEmpty { LocaleUtils.getCurrentLocale().country }

    fun String.isRegion(vararg regions: String) = regions.any {
        this.equals(it, ignoreCase = true)
    }
}
