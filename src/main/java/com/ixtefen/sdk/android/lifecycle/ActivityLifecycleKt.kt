@file:JvmName("ActivityLifecycleKt")

package com.ixtefen.sdk.android.lifecycle

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.exts.orGlobal
import com.ixtefen.sdk.android.exts.whenDestroy
import kotlinx.coroutines.CoroutineScope

fun Activity.getLifecycleScope(): CoroutineScope = orGlobal(getLifecycleOwner().lifecycleScope)
fun Activity.getLifecycle(): Lifecycle = getLifecycleOwner().lifecycle
/**
 * An activity that is not a LifecycleOwner gets one owner per key from ActivityLifecycleRegistry.
 * whenDestroy then drops that owner from the registry.
 */
fun Activity.getLifecycleOwner(): LifecycleOwner = if (this is LifecycleOwner) {
    this
} else {
    ActivityLifecycleRegistry.getOrPut(this).also {
        whenDestroy {
            ActivityLifecycleRegistry.remove(this)
        }
    }
}
