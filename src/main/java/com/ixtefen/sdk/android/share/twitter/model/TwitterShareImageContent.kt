/*
 * Parcelable share content that pairs an image with optional Twitter text. Because the constructor
 * is private, it can only be created through Builder.
 */
package com.ixtefen.sdk.android.share.twitter.model

import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareImageContent
import kotlinx.parcelize.Parcelize

@Parcelize
class TwitterShareImageContent private constructor(
    val image: ShareImageContent,
    val text: TwitterShareTextContent? = null
) : ShareContent {

    class Builder {
        /**
         * lateinit means calling build() before image() throws
         * UninitializedPropertyAccessException; text may stay null.
         */
        private lateinit var image: ShareImageContent
        private var text: TwitterShareTextContent? = null

        /**
         * Each setter returns the Builder through apply, so calls can be chained.
         */
        fun text(text: TwitterShareTextContent) = apply {
            this.text = text
        }

        fun image(image: ShareImageContent) = apply {
            this.image = image
        }

        fun build() = TwitterShareImageContent(
                image = image,
                text = text
            )
    }
}
