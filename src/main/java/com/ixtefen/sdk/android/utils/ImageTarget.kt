/*
 * Holds the source Uri and display options for one image load. Each option setter returns the same
 * instance so calls can be chained, and into then fills in a default placeholder and hands the
 * object to a new LoadImageJob bound to the view.
 */
package com.ixtefen.sdk.android.utils

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.ixtefen.sdk.android.MSDK
import java.io.File

class ImageTarget {
    internal val uri: Uri?
    internal var placeHolder: Drawable? = null
    internal var isCircular = false
    internal var cornerRadius = 0f

    internal constructor(url: String?) {
        // A null URL gives a null uri instead of failing when the target is built.
        uri = if (url != null) Uri.parse(url) else null
    }

    internal constructor(file: File) {
        uri = FileUtils.getFileUri(file)
    }

    internal constructor(uri: Uri) {
        this.uri = uri
    }

    fun placeholder(@DrawableRes res: Int): ImageTarget {
        placeHolder = ContextCompat.getDrawable(MSDK.application, res)
        return this
    }

    fun placeholder(drawable: Drawable?): ImageTarget {
        placeHolder = drawable
        return this
    }

    fun isCircular(circular :Boolean): ImageTarget {
        isCircular = circular
        return this
    }

    fun cornerRadius(radius: Float): ImageTarget {
        cornerRadius = radius
        return this
    }

    fun into(imageView: ImageView) {
        // A default is used only when no placeholder was set, so the placeholder is never null
        // once the job starts.
        this.placeHolder = this.placeHolder
            ?: ColorDrawable(
                ContextCompat.getColor(
                    MSDK.application,
                    android.R.color.darker_gray
                )
            )
        LoadImageJob(imageView).load(this)
    }
}
