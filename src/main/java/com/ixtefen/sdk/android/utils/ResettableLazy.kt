/*
 * Delegates to a standard lazy; reset() swaps in a fresh one, so the next value read reruns
 * initializer.
 */
package com.ixtefen.sdk.android.utils

internal class ResettableLazy<T>(private val initializer: () -> T) : Lazy<T> {
    @Volatile
    private var lazyHolder = buildLazy()

    override val value: T get() = lazyHolder.value

    override fun isInitialized(): Boolean = lazyHolder.isInitialized()

    fun reset() {
        lazyHolder = buildLazy()
    }

    private fun buildLazy(): Lazy<T> = lazy { initializer() }
}
