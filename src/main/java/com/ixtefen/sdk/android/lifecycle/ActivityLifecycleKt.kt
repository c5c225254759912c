@file:JvmName("ActivityLifecycleKt")

package com.ixtefen.sdk.android.lifecycle

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope

/** The function forms of the properties in ActivityLifecycle.kt, which hold the one copy. */
fun Activity.getLifecycleScope(): CoroutineScope = lifecycleScope
fun Activity.getLifecycle(): Lifecycle = lifecycle
fun Activity.getLifecycleOwner(): LifecycleOwner = lifecycleOwner
