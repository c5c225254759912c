/*
 * Chooses a coroutine scope, preferring a live or lifecycle-bound one over GlobalScope.
 */
package com.ixtefen.sdk.android.exts

import android.app.Activity
import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.ixtefen.sdk.android.lifecycle.lifecycleScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.isActive

/**
 * Coroutines launched in a cancelled scope would be cancelled at once, so GlobalScope is returned
 * in its place.
 */
internal fun CoroutineScope.orGlobal() =
    if (isActive) this else GlobalScope

internal val Context.coroutineScope: CoroutineScope
    get() = when (val c = this) {
        is LifecycleOwner -> c.lifecycleScope
        is Activity -> c.lifecycleScope
        else -> GlobalScope
    }
