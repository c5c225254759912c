/*
 * Adds the form page's web address to the base game requirement.
 */
package com.ixtefen.sdk.android.registration.form.api

import com.google.gson.annotations.SerializedName

class GameRequirementResponse : BaseGameRequirementResponse() {
    @SerializedName("web_url")
    var webUrl: String = ""
        private set
}
