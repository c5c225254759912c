/*
 * Pairs a required video with optional text as one parcelable share item; the private constructor
 * sends callers through Builder, whose chained setters collect the values that build hands to the
 * constructor.
 */
package com.ixtefen.sdk.android.share.whatsapp.model

import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareTextContent
import com.ixtefen.sdk.android.share.model.ShareVideoContent
import kotlinx.parcelize.Parcelize

@Parcelize
class WhatsAppShareVideoContent private constructor(
    val video: ShareVideoContent,
    val text: ShareTextContent?
) : ShareContent {

    class Builder {
        private lateinit var video: ShareVideoContent
        private var text: ShareTextContent? = null

        fun video(video: ShareVideoContent): Builder {
            this.video = video
            return this
        }

        fun text(text: ShareTextContent): Builder {
            this.text = text
            return this
        }

        /**
         * Throws if video was never set, because it is lateinit.
         */
        fun build(): WhatsAppShareVideoContent {
            return WhatsAppShareVideoContent(video, text)
        }
    }
}
