/*
 * Gson adapter that holds numeric IDs as decimal strings in Kotlin but writes them as JSON
 * numbers, keeping values above Long.MAX_VALUE as unsigned.
 */
package com.ixtefen.sdk.android.gson

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class ULongListJsonAdapter
    : JsonDeserializer<List<String>>, JsonSerializer<List<String>> {
    override fun serialize(
        src: List<String>,
        typeOfSrc: Type,
        context: JsonSerializationContext,
    ): JsonElement = JsonArray().apply {
        // Long is tried first, so "-1" stays -1; "18446744073709551615" fails Long, passes ULong
        // and is added as a BigInteger without sign wrap.
        src.forEach {
            // A string that parses as neither a Long nor an unsigned Long, such as "" or "abc", is written as 0.
            add(it.toLongOrNull() ?: it.toULongOrNull()?.toString()?.toBigInteger() ?: 0L)
        }
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext,
    ) = json.asJsonArray.map {
        try {
            // Elements with no number form, such as null or nested objects, become "" instead of
            // failing the whole list.
            it.asNumber.toString()
        } catch (e: Exception) {
            ""
        }
    }
}
