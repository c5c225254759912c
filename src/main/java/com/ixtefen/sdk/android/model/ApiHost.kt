package com.ixtefen.sdk.android.model

import com.ixtefen.sdk.android.MSDK

/**
 * @property testHost Test host. Auto apply with [MSDK.Environment.TEST]
 * @property devHost Dev host. Auto apply with [MSDK.Environment.DEV]
 * @property productionHost Production host. Auto apply with [MSDK.Environment.PRODUCTION]
 * @property overrideHost Override host for any environment
 * **/
open class ApiHost(
    val testHost: String = "",
    val devHost: String = testHost,
    val productionHost: ApiProductionHost,
    val overrideHost: (() -> String) = { "" },
) {
    fun baseUrl(): String {
        val overrideHostName = overrideHost().takeIf { it.isNotEmpty() }
            ?: when (MSDK.configs.environment) {
                MSDK.Environment.DEV -> devHost
                MSDK.Environment.TEST -> testHost
                MSDK.Environment.PRODUCTION -> productionHost.domain()
            }

        return overrideHostName.takeIf { it.contains("://") }
            ?: "https://$overrideHostName"
    }

    // Lists only the configured hosts. The override is not shown.
    override fun toString(): String {
        return """
                Test domain: $testHost
                Dev domain: $devHost
                Production domain: ${productionHost.host}
               """.trimIndent()
    }
}
