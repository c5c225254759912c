/*
 * Supplies the API manager with an OkHttp-backed executor built from its config, and hands that
 * same executor to every POST chain call it creates.
 */
package com.vk.api.sdk.okhttp

import com.vk.api.sdk.VKApiConfig
import com.vk.api.sdk.VKApiJSONResponseParser
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKApiProgressListener
import com.vk.api.sdk.VKHttpPostCall
import com.vk.api.sdk.chain.HttpPostChainCall
import com.vk.api.sdk.chain.VKHttpPostChainCall

class VKCustomApiManager(apiConfig: VKApiConfig) : VKApiManager(apiConfig) {

    /**
     * Kotlin's default lazy initialization is synchronized, so concurrent first calls to
     * getExecutor share one executor instance.
     */
    private val executorHolder = lazy { VKOkHttpExecutor(OkHttpExecutorConfig(apiConfig)) }

    override fun getExecutor(): VKOkHttpExecutor = executorHolder.value

    override fun <T> createPostMethodChainCall(
        call: VKHttpPostCall,
        progress: VKApiProgressListener?,
        parser: VKApiJSONResponseParser<T>
    ): HttpPostChainCall<T> =
        VKHttpPostChainCall(this, executor, call, progress, parser) as HttpPostChainCall<T>
}
