/*
 * Small String and CharSequence extensions for parsing with defaults, casing, file-extension
 * handling, hex-color and URL-scheme checks, Result-wrapped validation and SHA-256 hashing; they
 * share no state, and only withUrlScheme relies on another helper.
 */
package com.ixtefen.sdk.android.exts

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.model.CommonError
import java.security.MessageDigest
import java.util.Locale
import java.util.regex.Pattern

fun String?.toIntOrElse(defaultValue: Int): Int {
    return this?.toIntOrNull() ?: defaultValue
}

fun String?.toLongOrElse(defaultValue: Long): Long {
    return this?.toLongOrNull() ?: defaultValue
}

fun String?.wordCase(): String {
    if (this == null) return ""
    var result = lowercase(Locale.ROOT)
    if (result.isNotEmpty()) {
        val firstChar = result[0]
        // The lowercasing uses Locale.ROOT but the first letter is titlecased in the default
        // locale, so "hELLO" becomes "Hello".
        result = firstChar.titlecase(Locale.getDefault()) + result.substring(1)
    }
    return result
}

fun String.escapeSingleQuotes(): String {
    return replace("'", "\\'")
}

fun String?.takeIfNotEmpty(): String? {
    return if (this.isNullOrEmpty()) null else this
}
val CharSequence.fileNameExtension: String
    inline get() {
        return toString().substringAfterLast(".", "")
    }

inline fun CharSequence.fallbackFileExtension(extension: () -> String): String {
    // The extension lambda runs only when no text follows a last dot, so "report" with { ".pdf" }
    // yields "report.pdf" while "a.txt" is returned unchanged.
    return if (fileNameExtension.isEmpty()) "${this}.${extension().removePrefix(".")}" else "${this}"
}

fun String?.isHexColor(): Boolean {
    if (this == null) return false
    // Matches exactly six or three hex digits after "#", so "#FFF" matches but "#FFFF" does not.
    val pattern = "^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$"
    val ptn = Pattern.compile(pattern)
    return ptn.matcher(this).matches()
}

fun String.withUrlScheme(): String {
    return if (!containsUrlScheme(this)) "http://$this" else this
}

private fun containsUrlScheme(str: String): Boolean {
    return "^\\w+://".toRegex().containsMatchIn(str)
}

fun String.requireNotEmpty(errorMessage: String = ""): Result<String> {
    return if (this.isEmpty()) {
        Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(errorMessage))
    } else {
        Result.Success(this)
    }
}

fun String.toSha256(): ByteArray? = try {
    MessageDigest.getInstance("SHA-256")
        .digest(this.toByteArray(Charsets.UTF_8))
} catch (e: Exception) {
    // Errors are logged and returned as null.
    Logger.w(e, false)
    null
}
