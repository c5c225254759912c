/*
 * Builds a Twitter API client on top of the shared HTTP client, which OkHttpClientHelper sets up
 * for one session and the app's auth config, and exposes TwitterExtensionService from it.
 */
package com.twitter.sdk.android.core

import com.ixtefen.sdk.android.http.HttpClientManager
import com.ixtefen.sdk.android.share.twitter.api.TwitterExtensionService
import com.twitter.sdk.android.core.internal.TwitterApi
import com.twitter.sdk.android.core.internal.network.OkHttpClientHelper
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient

internal class CustomTwitterApiClient private constructor(client: OkHttpClient, twitterApi: TwitterApi) :
    TwitterApiClient(
        client.newBuilder().certificatePinner(CertificatePinner.DEFAULT)
            .build(), twitterApi
    ) {

    constructor(session: TwitterSession) : this(
        OkHttpClientHelper.getCustomOkHttpClient(
            HttpClientManager.sharedClient(), session, TwitterCore.getInstance().authConfig
        ), TwitterApi()
    )

    val extensionService: TwitterExtensionService
        get() = getService(TwitterExtensionService::class.java)
}
