package com.ixtefen.sdk.android.storage

import androidx.core.content.FileProvider

/**
 * Custom implementation of the FileProvider class.
 * This class can be used to share files between your application and other apps on the device.
 *
 */
internal class MSDKFileProvider : FileProvider()
