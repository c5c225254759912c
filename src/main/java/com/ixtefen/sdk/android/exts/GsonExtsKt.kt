/*
 * Wraps Gson parsing and serialising so that null or empty input, or any thrown exception, yields
 * null or a caller-supplied default.
 */
package com.ixtefen.sdk.android.exts

import com.google.gson.Gson

internal inline fun <reified T> Gson.fromJsonOrNull(json: String?): T? =
    if (json.isNullOrEmpty()) null else try {
        // T::class.java drops type arguments, so for a List<Foo> target the elements are parsed
        // without knowledge of Foo.
        fromJson(json, T::class.java)
    } catch (e: Exception) {
        null
    }

inline fun <reified T> Gson.fromJsonOrElse(json: String?, default: T): T =
    if (json.isNullOrEmpty()) default else try {
        fromJson(
            json,
            T::class.java
        )
    } catch (e: Exception) {
        default
    }

internal fun Gson.toJsonOrEmpty(obj: Any?): String = toJsonOrElse(obj, "")

internal fun Gson.toJsonOrElse(obj: Any?, default: String): String =
    obj?.let {
        try {
            toJson(it)
        } catch (e: Exception) {
            default
        }
    } ?: default
