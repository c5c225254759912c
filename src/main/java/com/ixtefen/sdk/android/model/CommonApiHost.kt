package com.ixtefen.sdk.android.model

import com.ixtefen.sdk.android.MSDK

/**
 * update new endpoint using [configs.host] on [MSDKConfig] in case you need to dynamically update url endpoint.
 * **/
class CommonApiHost : ApiHost(
    testHost = "test.api.example",
    devHost = "dev.api.example",
    productionHost = ApiProductionHost("api.example", "api-alt.example"),
    overrideHost = {
        MSDK.configs.host
    },
)
