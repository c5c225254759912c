package com.ixtefen.sdk.android.exts

import android.app.NotificationManager
import android.content.Context

import java.io.File

// The property forms of the functions in ContextExts.kt, which hold the one copy of each.

internal val Context.MSDKCacheDir: File
    get() = getMSDKCacheDir()

internal val Context.notificationManager: NotificationManager?
    get() = getNotificationManager()

internal val Context.isLandscapeScreen: Boolean
    get() = isLandscapeScreen()
