package com.ixtefen.sdk.android.share.facebook.model

import android.os.Parcel
import android.os.Parcelable

import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareVideoContent

/**
 * Content model for sharing videos to Facebook.
 *
 * Supports video sharing with an optional hashtag.
 *
 * @property video Video content to share
 * @property hashtag Optional hashtag to associate with the post
 */
class FacebookShareVideoContent private constructor(
    val video: ShareVideoContent,
    val hashtag: String?
) : ShareContent {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FacebookShareVideoContent> {
            override fun createFromParcel(parcel: Parcel): FacebookShareVideoContent {
                // The video must be present, or !! throws. The hashtag may be null.
                return FacebookShareVideoContent(
                    parcel.readParcelable(FacebookShareVideoContent::class.java.classLoader)!!,
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<FacebookShareVideoContent?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This write order must match createFromParcel: video, then hashtag.
        dest.writeParcelable(video, flags)
        dest.writeString(hashtag)
    }

    /**
     * Builder class for constructing [FacebookShareVideoContent].
     */
    class Builder {
        /**
         * Calling build() before video() throws UninitializedPropertyAccessException.
         */
        private lateinit var video: ShareVideoContent
        /**
         * This stays null unless hashtag() is called. FacebookVideoContentHandler passes it to
         * buildHashtag either way.
         */
        private var hashtag: String? = null

        /**
         * Sets the video to share.
         *
         * @param video Video content to share
         */
        fun video(video: ShareVideoContent): Builder {
            this.video = video
            return this
        }

        /**
         * Sets the hashtag for the post.
         *
         * @param hashtag Hashtag string
         */
        fun hashtag(hashtag: String): Builder {
            this.hashtag = hashtag
            return this
        }

        /**
         * Builds the [FacebookShareVideoContent] instance.
         */
        fun build() = FacebookShareVideoContent(video, hashtag)
    }
}
