/*
 * Gives any Activity a LifecycleOwner, Lifecycle and coroutine scope. Activities that already
 * implement LifecycleOwner are used directly, and other activities get an owner from
 * ActivityLifecycleRegistry that is removed from that registry once the activity is destroyed.
 */
@file:JvmName("ActivityLifecycle")

package com.ixtefen.sdk.android.lifecycle

import android.app.Activity

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.ixtefen.sdk.android.exts.orGlobal
import com.ixtefen.sdk.android.exts.whenDestroy

import kotlinx.coroutines.CoroutineScope

val Activity.lifecycleScope: CoroutineScope
    get() = lifecycleOwner.lifecycleScope.orGlobal()

val Activity.lifecycle: Lifecycle
    get() = lifecycleOwner.lifecycle

val Activity.lifecycleOwner: LifecycleOwner
    get() {
        return when (this) {
            is LifecycleOwner -> this
            else -> ActivityLifecycleRegistry.getOrPut(this).also { whenDestroy { ActivityLifecycleRegistry.remove(this) } }
        }
    }
