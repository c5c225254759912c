/*
 * Gson model of a recommended server reply, with country data nested in Location, which
 * RecommendedServerInfo flattens.
 */
package com.ixtefen.sdk.android.login.model

import com.google.gson.annotations.SerializedName

class RecommendedServerResponse {
    @SerializedName("location")
    val location: Location = Location()

    @SerializedName("recommended_server")
    val recommendedServer: String = ""

    class Location {
        @SerializedName("country_code")
        val countryCode: String = ""

        @SerializedName("country")
        val country: String = ""
    }
}
