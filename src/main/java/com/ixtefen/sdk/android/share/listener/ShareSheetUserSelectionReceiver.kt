/*
 * Receives the broadcast that carries the component the user picked in the system share sheet. It
 * relays that component's package and class names as a local broadcast whose action string is the
 * EXTRA_CHOSEN_COMPONENT key. A broadcast with no component or no package name is dropped.
 */
package com.ixtefen.sdk.android.share.listener

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import com.ixtefen.sdk.android.exts.sendLocalBroadcast

class ShareSheetUserSelectionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // API 33 adds the typed getParcelableExtra overload, and older versions fall back to the
        // deprecated one. The cast drops any value that is not a ComponentName.
        val clickedComponent = if (Build.VERSION.SDK_INT >= 33) {
            intent.getParcelableExtra(
                /* name = */ Intent.EXTRA_CHOSEN_COMPONENT,
                /* clazz = */ ComponentName::class.java
            )
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>(Intent.EXTRA_CHOSEN_COMPONENT)
        } as? ComponentName ?: return
        val pkgName = clickedComponent.packageName ?: return
        val className = clickedComponent.className
        context.sendLocalBroadcast(Intent(Intent.EXTRA_CHOSEN_COMPONENT).apply {
            putExtra("extra_package_name", pkgName)
            putExtra("extra_class_name", className)
        })
    }
}
