package com.ixtefen.sdk.android.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * The single-value form of [ULongListJsonAdapter]: an id kept as a String in the model and sent as
 * a JSON number.
 */
class ULongJsonAdapter : JsonDeserializer<String>, JsonSerializer<String> {
    override fun serialize(
        src: String,
        typeOfSrc: Type,
        context: JsonSerializationContext,
    ): JsonElement = JsonPrimitive(src.toLongOrNull() ?: src.toULongOrNull()?.toString()?.toBigInteger() ?: 0L)

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext,
    ): String = try {
        json.asNumber.toString()
    } catch (e: Exception) {
        ""
    }
}
