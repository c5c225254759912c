/*
 * Flat value holding country, country code and server, copied from a RecommendedServerResponse by
 * the secondary constructor.
 */
package com.ixtefen.sdk.android.login.model

data class RecommendedServerInfo(
    val country: String,
    val countryCode: String,
    val recommendedServer: String,
) {

    constructor(response: RecommendedServerResponse) : this(
        response.location.country,
        response.location.countryCode,
        response.recommendedServer,
    )
}
