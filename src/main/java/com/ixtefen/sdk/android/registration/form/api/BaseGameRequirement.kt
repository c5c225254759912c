/*
 * Gson maps game requirement JSON into two minimum ages and two form flags; missing keys keep the
 * zero or false defaults.
 */
package com.ixtefen.sdk.android.registration.form.api

import com.google.gson.annotations.SerializedName

open class BaseGameRequirement {
    @SerializedName("gov_min_age")
    var govMinimumAge: Int = 0

    @SerializedName("game_min_age")
    var gameMinimumAge: Int = 0

    @SerializedName("is_form_required")
    var isRequired: Boolean = false

    @SerializedName("is_skippable")
    var isSkippable: Boolean = false
}
