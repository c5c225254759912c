/*
 * Pairs a required image with optional text as one parcelable share item; the private constructor
 * sends callers through Builder, whose chained setters collect the values that build hands to the
 * constructor.
 */
package com.ixtefen.sdk.android.share.whatsapp.model

import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareImageContent
import com.ixtefen.sdk.android.share.model.ShareTextContent
import kotlinx.parcelize.Parcelize

@Parcelize
class WhatsAppShareImageContent private constructor(
    val image: ShareImageContent,
    val text: ShareTextContent?
) : ShareContent {

    class Builder {
        private lateinit var image: ShareImageContent
        private var text: ShareTextContent? = null

        fun image(image: ShareImageContent): Builder {
            this.image = image
            return this
        }

        fun text(text: ShareTextContent): Builder {
            this.text = text
            return this
        }

        /**
         * Throws if image was never set, because it is lateinit.
         */
        fun build(): WhatsAppShareImageContent {
            return WhatsAppShareImageContent(image, text)
        }
    }
}
