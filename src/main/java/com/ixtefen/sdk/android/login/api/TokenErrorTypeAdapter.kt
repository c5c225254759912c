package com.ixtefen.sdk.android.login.api

import com.ixtefen.sdk.android.login.AccountManagerInternal
import com.google.gson.TypeAdapter
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Reads and writes plain strings; logs the session out when a token error code is read.
 */
internal class TokenErrorTypeAdapter : TypeAdapter<String?>() {
    private fun stringAdapter(): TypeAdapter<String> = TypeAdapters.STRING

    override fun write(out: JsonWriter, value: String?) {
        stringAdapter().write(out, value)
    }

    override fun read(reader: JsonReader): String? {
        // The string is returned unchanged even when it triggers logout, so callers still receive
        // the error code.
        return stringAdapter().read(reader).also {
            if (it == "error_token" || it == "error_token_session") {
                AccountManagerInternal.clearLoginSession()
            }
        }
    }
}
