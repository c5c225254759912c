package com.ixtefen.sdk.android.share.facebook.model

import android.os.Parcel
import android.os.Parcelable

import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareImageContent
import com.ixtefen.sdk.android.share.model.ShareVideoContent

/**
 * Content model for sharing to Facebook Stories.
 *
 * @property backgroundVideo Background video for the story
 * @property backgroundImage Background image for the story
 * @property sticker Sticker overlay for the story
 * @property topBackgroundColor Top background color
 * @property bottomBackgroundColor Bottom background color
 */
class FacebookShareStoryContent private constructor(
    val backgroundVideo: ShareVideoContent?,
    val backgroundImage: ShareImageContent?,
    val sticker: ShareImageContent?,
    val topBackgroundColor: String?,
    val bottomBackgroundColor: String?
) : ShareContent {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FacebookShareStoryContent> {
            override fun createFromParcel(parcel: Parcel): FacebookShareStoryContent {
                // Three parcelables are read, then two strings, in the same order as
                // writeToParcel. Every field is nullable, so unset fields come back as null.
                return FacebookShareStoryContent(
                    parcel.readParcelable(FacebookShareStoryContent::class.java.classLoader),
                    parcel.readParcelable(FacebookShareStoryContent::class.java.classLoader),
                    parcel.readParcelable(FacebookShareStoryContent::class.java.classLoader),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<FacebookShareStoryContent?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This order is the parcel layout. Reordering here or in createFromParcel alone corrupts
        // reading.
        dest.writeParcelable(backgroundVideo, flags)
        dest.writeParcelable(backgroundImage, flags)
        dest.writeParcelable(sticker, flags)
        dest.writeString(topBackgroundColor)
        dest.writeString(bottomBackgroundColor)
    }

    /**
     * Builder class for constructing [FacebookShareStoryContent].
     */
    class Builder {
        /**
         * Every field is optional and build() checks nothing. An instance may have no background,
         * or both a video and an image background.
         */
        private var backgroundVideo: ShareVideoContent? = null
        private var backgroundImage: ShareImageContent? = null
        private var sticker: ShareImageContent? = null
        /**
         * Colors are kept as the given strings, and no format is checked here.
         */
        private var topBackgroundColor: String? = null
        private var bottomBackgroundColor: String? = null

        /**
         * Sets the background video.
         *
         * @param video Video to use as background
         */
        fun backgroundVideo(video: ShareVideoContent): Builder {
            // Each setter overwrites any earlier value.
            this.backgroundVideo = video
            return this
        }

        /**
         * Sets the background image.
         *
         * @param image Image to use as background
         */
        fun backgroundImage(image: ShareImageContent): Builder {
            this.backgroundImage = image
            return this
        }

        /**
         * Sets a sticker overlay.
         *
         * @param sticker Sticker image to overlay
         */
        fun sticker(sticker: ShareImageContent): Builder {
            this.sticker = sticker
            return this
        }

        /**
         * Sets the top background color.
         *
         * @param color Color string
         */
        fun topBackgroundColor(color: String): Builder {
            this.topBackgroundColor = color
            return this
        }

        /**
         * Sets the bottom background color.
         *
         * @param color Color string
         */
        fun bottomBackgroundColor(color: String): Builder {
            this.bottomBackgroundColor = color
            return this
        }

        /**
         * Builds the [FacebookShareStoryContent] instance.
         */
        fun build(): FacebookShareStoryContent {
            // Arguments must follow the constructor order. backgroundImage and sticker share a
            // type, so swapping them still compiles.
            return FacebookShareStoryContent(
                backgroundVideo,
                backgroundImage,
                sticker,
                topBackgroundColor,
                bottomBackgroundColor
            )
        }
    }
}
