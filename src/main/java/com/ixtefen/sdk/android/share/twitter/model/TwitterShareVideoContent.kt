/*
 * Pairs a ShareVideoContent with optional TwitterShareTextContent as Parcelable share content,
 * built through Builder. The parcel layout is the video, then a presence int, then the text fields
 * written inline. Creator reads them back in that same order.
 */
package com.ixtefen.sdk.android.share.twitter.model

import android.os.Parcel
import android.os.Parcelable

import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareVideoContent

class TwitterShareVideoContent private constructor(
    val video: ShareVideoContent,
    val text: TwitterShareTextContent?
) : ShareContent {

    class Builder {
        /**
         * This lateinit property must be set through video() before build(), or build() throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var video: ShareVideoContent
        private var text: TwitterShareTextContent? = null

        fun text(text: TwitterShareTextContent): Builder = apply { this.text = text }
        fun video(video: ShareVideoContent): Builder = apply { this.video = video }
        fun build(): TwitterShareVideoContent = TwitterShareVideoContent(video, text)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(video, flags)
        // The 0 or 1 marker tells Creator whether text fields follow. A null text writes only the
        // video and a 0.
        if (text == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The text is written inline rather than with writeParcelable, so no class name
            // precedes it and Creator calls TwitterShareTextContent.CREATOR directly.
            text.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TwitterShareVideoContent> = Creator()
    }

    class Creator : Parcelable.Creator<TwitterShareVideoContent> {
        /**
         * When the marker is 0, no text fields are read and text stays null.
         */
        override fun createFromParcel(parcel: Parcel): TwitterShareVideoContent = TwitterShareVideoContent(
            video = requireNotNull(parcel.readParcelable(TwitterShareVideoContent::class.java.classLoader)),
            text = if (parcel.readInt() == 0) null else TwitterShareTextContent.CREATOR.createFromParcel(parcel)
        )

        override fun newArray(size: Int): Array<TwitterShareVideoContent?> = arrayOfNulls(size)
    }
}
