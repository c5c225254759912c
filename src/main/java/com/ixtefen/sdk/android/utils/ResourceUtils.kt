/*
 * Looks up app resources by name and type at runtime and falls back to a caller default when no
 * such resource exists. It searches the package that owns the application icon resource, or else
 * the app's own package. Each typed getter goes through getResourceValue, which resolves the
 * identifier and calls the typed reader only when a match exists.
 */
package com.ixtefen.sdk.android.utils

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.AnyRes
import androidx.core.content.ContextCompat
import com.ixtefen.sdk.android.MSDK

internal object ResourceUtils {

    private fun getResourcePackageName(resources: Resources): String {
        // An icon id of 0 means none is set, so the app package name is used instead.
        return if (MSDK.application.applicationInfo.icon > 0) {
            resources.getResourcePackageName(MSDK.application.applicationInfo.icon)
        } else {
            MSDK.application.packageName
        }
    }

    private fun <T> getResourceValue(
        key: String,
        resourceType: String,
        transform: (Int) -> T?,
    ): T? {
        val resources = MSDK.application.resources
        // getIdentifier returns 0 when nothing matches; takeIf turns that into null so the
        // caller's default applies.
        val resourceId = resources.getIdentifier(key, resourceType, getResourcePackageName(resources)).takeIf { it != 0 }

        return resourceId?.let(transform)
    }

    fun getBooleanResourceValue(key: String, defaultValue: Boolean = false): Boolean {
        // With no bool resource, a string resource of the same name is tried and parsed, so "true"
        // in any case gives true and any other text gives false.
        return getResourceValue(key, "bool") { resourceId ->
            MSDK.application.resources.getBoolean(resourceId)
        } ?: getStringResourceValue(key, defaultValue.toString()).toBoolean()
    }

    fun getStringResourceValue(key: String, defaultValue: String = ""): String {
        return getResourceValue(key, "string") { resourceId ->
            MSDK.application.resources.getString(resourceId)
        } ?: defaultValue
    }

    fun getIntegerResourceValue(key: String, defaultValue: Int = -1): Int {
        return getResourceValue(key, "integer") { resourceId ->
            MSDK.application.resources.getInteger(resourceId)
        } ?: defaultValue
    }

    fun getDrawableResourceValue(key: String, defaultValue: Drawable? = null): Drawable? {
        return getResourceValue(key, "drawable") { resourceId ->
            ContextCompat.getDrawable(MSDK.application, resourceId)
        } ?: defaultValue
    }

    fun getResourceFileName(@AnyRes id: Int): CharSequence {
        return runCatching {
            val value = TypedValue()
            // References are resolved; for a file-backed resource value.string holds its path, and
            // any failure such as an unknown id yields an empty string.
            MSDK.application.resources.getValue(id, value, true)
            value.string
        }.getOrDefault("")
    }
}
