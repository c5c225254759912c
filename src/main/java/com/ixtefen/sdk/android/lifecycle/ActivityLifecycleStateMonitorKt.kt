/*
 * Exposes an Activity's lifecycle state as a read-write extension property delegating to
 * ActivityLifecycleStateMonitor.
 */
@file:JvmName("ActivityLifecycleStateMonitorKt")

package com.ixtefen.sdk.android.lifecycle

import android.app.Activity
import androidx.lifecycle.Lifecycle

var Activity.state: Lifecycle.State
    get() = ActivityLifecycleStateMonitor.getState(this)
    set(value) {
        ActivityLifecycleStateMonitor.setState(this, value)
    }
