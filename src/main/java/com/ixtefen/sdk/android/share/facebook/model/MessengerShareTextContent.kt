package com.ixtefen.sdk.android.share.facebook.model

import android.os.Parcel
import android.os.Parcelable

import com.ixtefen.sdk.android.share.model.ShareContent

/**
 * Content model for sharing to Facebook Messenger.
 *
 * Shares a link to Messenger.
 *
 * @property link Link URL to share
 */
class MessengerShareTextContent private constructor(val link: String) : ShareContent {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MessengerShareTextContent> {
            override fun createFromParcel(parcel: Parcel): MessengerShareTextContent {
                // writeToParcel always writes a non-null String, so !! holds for parcels it
                // produced.
                return MessengerShareTextContent(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<MessengerShareTextContent?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(link)
    }

    /**
     * Builder class for constructing [MessengerShareTextContent].
     *
     * Example:
     * ```
     * val content = MessengerShareTextContent.Builder()
     *     .link("https://example.com/share/post")
     *     .build()
     * ```
     */
    class Builder {
        /**
         * This defaults to "", and build() does not reject it. MessengerTextContentHandler reports
         * an empty link as INVALID_PARAMETERS.
         */
        private var link: String = ""

        /**
         * Sets the link to share.
         *
         * @param link Link URL
         */
        fun link(link: String): Builder {
            // The link is stored as given and not checked to be a URL.
            this.link = link
            return this
        }

        /**
         * Builds the [MessengerShareTextContent] instance.
         */
        fun build() = MessengerShareTextContent(link)
    }
}
