/*
 * Gson maps the user requirement JSON flags here; absent keys leave both false.
 */
package com.ixtefen.sdk.android.registration.form.api

import com.google.gson.annotations.SerializedName

open class BaseUserRequirement {

    @SerializedName("has_user_identified")
    var hasIdentified: Boolean = false

    @SerializedName("has_user_skipped")
    var hasSkipped: Boolean = false
}
