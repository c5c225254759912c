package handler

import agerange.IdentificationCallback
import android.app.Activity
import java.util.Locale

/**
 * A region's identification service, found through ServiceLoader (META-INF/services); attached to
 * the activity before use.
 */
interface RegistrationServiceProvider {
    fun attachActivity(activity: Activity)

    fun isSupportedRegion(region: String): Boolean

    fun showRegistrationDialog(region: String, locale: Locale, closable: Boolean, callback: IdentificationCallback)
}
