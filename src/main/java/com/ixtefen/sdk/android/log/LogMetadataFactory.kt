/*
 * Keeps builders in the order they were added and builds metadata on demand for a requested class.
 */
package com.ixtefen.sdk.android.log

import kotlin.reflect.KClass

object LogMetadataFactory {
    private val metadataBuilders = mutableListOf<Builder<out LogMetadata>>()

    fun addBuilder(builder: Builder<out LogMetadata>) {
        metadataBuilders.add(builder)
    }

    /**
     * Uses the first builder whose dataClass equals clazz, so earlier registrations win; returns
     * null when none matches.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : LogMetadata> create(clazz: KClass<T>): T? = metadataBuilders.find { it.dataClass() == clazz }?.build() as? T

    interface Builder<T : LogMetadata> {
        fun dataClass(): KClass<T>
        fun build(): T
    }
}
