/*
 * Provides the OAuth test, dev and production hosts, plus a lambda that reads the configured
 * oauthHost each time it is invoked.
 */
package com.ixtefen.sdk.android.login.api

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.model.ApiHost
import com.ixtefen.sdk.android.model.ApiProductionHost

internal class OAuthApiHost : ApiHost(
    "testconnect.sdk.example",
    "devconnect.sdk.example",
    ApiProductionHost("connect.sdk.example", "connect.api.example"),
    { MSDK.configs.oauthHost }
)
