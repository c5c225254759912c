/*
 * Adds to the reader and writer contracts the JSON format used for file storage, where the whole
 * map is an object nested under one key.
 */
package com.ixtefen.sdk.android.storage

import com.ixtefen.sdk.android.gson.GsonFactory
import com.google.gson.JsonObject
import com.google.gson.JsonParser

internal interface Storage : StorageReader, StorageWriter {
    /**
     * For content {"k":{"a":"1"}} and key "k" the result is {a=1}. Bad JSON, a missing key or a
     * non-string value all give an empty map.
     */
    fun contentToMap(key: String, content: String): Map<String, String> {
        return try {
            JsonParser.parseString(content)
                .asJsonObject
                .getAsJsonObject(key)
                .entrySet()
                .associate { it.key to it.value.asString }
        } catch (e: Exception) {
            emptyMap()
        }
    }

    /**
     * Builds {key: map}, and any failure yields an empty string.
     */
    fun mapToContent(key: String, map: Map<String, String>): String {
        return try {
            GsonFactory.gson.run {
                val jsonObject = JsonObject().apply {
                    this.add(key, toJsonTree(map))
                }
                this.toJson(jsonObject)
            }
        } catch (e: Exception) {
            ""
        }
    }
}
