/*
 * Starts image loads: each load overload wraps a URL string, file or Uri in a new ImageTarget
 * builder, and cancel stops whatever job LoadImageJobManager currently holds for the given view.
 */
package com.ixtefen.sdk.android.utils

import android.net.Uri
import android.widget.ImageView
import java.io.File
import kotlin.jvm.JvmStatic

object ImageLoader {

    @JvmStatic
    fun load(url: String?): ImageTarget {
        return ImageTarget(url)
    }

    @JvmStatic
    fun load(file: File): ImageTarget {
        return ImageTarget(file)
    }

    @JvmStatic
    fun load(uri: Uri): ImageTarget {
        return ImageTarget(uri)
    }

    @JvmStatic
    fun cancel(imageView: ImageView) {
        LoadImageJobManager.getJob(imageView)?.cancel()
    }
}
