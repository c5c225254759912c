package com.ixtefen.sdk.android.executor

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * The global coroutine dispatcher used within MSDK.
 */
object MSDKDispatchers {

    /**
     * Alias of the [IO] dispatcher.
     */
    val default: CoroutineDispatcher
        get() = IO

    /**
     * Dispatcher backed by the [MSDKThreadPools.default] pool.
     */
    val IO: CoroutineDispatcher by lazy { MSDKThreadPools.default.asCoroutineDispatcher() }
}
