package com.ixtefen.sdk.android.model

import androidx.annotation.DrawableRes

/**
 * Define a resource of an image.
 *
 * @constructor Creates an instance with one of resource
 * either **resource id** or the image **data**
 *
 * @param imageRes a resource id of the image
 * @param imageData the image data
 */
class ImageResource @JvmOverloads constructor(
    @DrawableRes val imageRes: Int = 0,
    val imageData: ByteArray? = null
) {

    /**
     * Check the validity of the resource.
     *
     * A valid resource has either a **resource id** or the image **data**
     *
     * @return true if the resource is valid, false otherwise
     */
    fun isValid() = imageRes != 0 || imageData!=null
}
