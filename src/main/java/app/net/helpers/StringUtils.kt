/*
 * String and CharSequence extensions for file extensions, hex colour checks, parsing with
 * fallbacks, SHA-256 hashing, URL schemes and capitalization. StringUtils forwards to capitalize
 * for callers that name it.
 */
package app.net.helpers

import android.webkit.URLUtil
import app.callback.Result2
import app.device.LocaleUtils
import msdk.ErrorCodes
import v1.Logger2
import java.security.MessageDigest

/**
 * Appends only when removeDots is empty, meaning the text has no '.' or ends in one. With ".jpg",
 * "photo" becomes "photo.jpg" and "photo.png" stays unchanged. The extension lambda is called only
 * when appending.
 */
fun CharSequence.appendExtension(extension: () -> String) =
    if (removeDots().isEmpty()) "$this.${
        extension().removePrefix(".")
    }" else this.toString()

// Returns the part after the last '.', or an empty string when there is none
fun CharSequence.removeDots(): String = toString().substringAfterLast(".", "")

/**
 * Accepts '#' followed by exactly 3 or 6 hex digits, so "#FFF" and "#a1B2c3" pass. "#FFFF", forms
 * with alpha, and null give false.
 */
val String?.isHexColor: Boolean get() = this?.matches("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$".toRegex())?:false

fun String?.toResult(errorMessage: String) = when (!isNullOrEmpty()) {
    true -> Result2.Success(this)
    false -> Result2.Failure(
        ErrorCodes.INVALID_PARAMETER.withMessage(
            errorMessage
        )
    )
}

fun String?.toIntOrElse(elseValue: Int) =
    this?.toIntOrNull() ?: elseValue

fun String?.toLongOrElse(elseValue: Long) = 
    this?.toLongOrNull() ?: elseValue

/**
 * On failure the error is logged and an empty array is returned instead of throwing.
 */
val String.sha256: ByteArray get() = try {
    val digest = MessageDigest.getInstance("SHA-256")
    digest.digest(toByteArray(Charsets.UTF_8))
} catch (e: Exception) {
    Logger2.logError(e, false)
    ByteArray(0)
}

fun String.withScheme(secure: Boolean = false): String = when {
    URLUtil.isNetworkUrl(this) -> this
    secure -> "https://$this"
    else -> "http://$this"
}

fun String?.capitalize() :String {
    if (this == null) return ""
    // Everything is lowercased first, so "hELLO" becomes "Hello". The first letter is titlecased
    // in the current locale.
    var r = lowercase()
    if (r.isEmpty()) return r
    r = r[0].titlecase(LocaleUtils.getCurrentLocale()) + r.substring(1)
    return r
}

/** The helpers above as their callers name them. */
object StringUtils {
    fun capitalize(value: String?): String = value.capitalize()
}
