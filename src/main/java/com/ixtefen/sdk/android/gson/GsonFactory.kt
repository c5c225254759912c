/*
 * Shares Gson instances that read untyped JSON numbers as Long when integral, otherwise Double.
 */
package com.ixtefen.sdk.android.gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy

object GsonFactory {
    private val DefaultBuilder = GsonBuilder()
        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
        .setNumberToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)

    val gson: Gson = DefaultBuilder.create()
    /**
     * setPrettyPrinting changes the shared builder, so gson must be created first.
     */
    val prettyGson: Gson = DefaultBuilder.setPrettyPrinting().create()
}
