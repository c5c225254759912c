/*
 * Holds the parts of an Instagram story share: an optional background video or image, an optional
 * sticker image and two optional background colour strings. The constructor is private, so
 * instances come only from Builder or from CREATOR. writeToParcel and createFromParcel must keep
 * the same field order, three parcelables then two strings, or fields are read into the wrong
 * slots.
 */
package com.ixtefen.sdk.android.share.instagram.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareImageContent
import com.ixtefen.sdk.android.share.model.ShareVideoContent

class InstagramShareStoryContent private constructor(
    val backgroundVideo: ShareVideoContent?,
    val backgroundImage: ShareImageContent?,
    val sticker: ShareImageContent?,
    val topBackgroundColor: String?,
    val bottomBackgroundColor: String?
) : ShareContent {

    override fun describeContents(): Int = 0

    /**
     * Null parcelables and strings are written too, so a story with only a sticker round-trips
     * with its other four fields null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(backgroundVideo, flags)
        dest.writeParcelable(backgroundImage, flags)
        dest.writeParcelable(sticker, flags)
        dest.writeString(topBackgroundColor)
        dest.writeString(bottomBackgroundColor)
    }

    /**
     * Every setter is optional and returns the Builder for chaining; calling a setter twice keeps
     * the last value.
     */
    class Builder {
        private var backgroundVideo: ShareVideoContent? = null
        private var backgroundImage: ShareImageContent? = null
        private var sticker: ShareImageContent? = null
        private var topBackgroundColor: String? = null
        private var bottomBackgroundColor: String? = null

        fun backgroundVideo(video: ShareVideoContent) = apply { this.backgroundVideo = video }
        fun backgroundImage(image: ShareImageContent) = apply { this.backgroundImage = image }
        fun sticker(sticker: ShareImageContent) = apply { this.sticker = sticker }
        fun topBackgroundColor(color: String) = apply { this.topBackgroundColor = color }
        fun bottomBackgroundColor(color: String) = apply { this.bottomBackgroundColor = color }

        /**
         * build does no validation, so an empty Builder yields content whose five fields are all
         * null.
         */
        fun build() = InstagramShareStoryContent(
            backgroundVideo, backgroundImage, sticker,
            topBackgroundColor, bottomBackgroundColor
        )
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InstagramShareStoryContent> = object : Parcelable.Creator<InstagramShareStoryContent> {
            // Reads in the same order as writeToParcel, using this class's loader to resolve the
            // nested content classes.
            override fun createFromParcel(parcel: Parcel): InstagramShareStoryContent = InstagramShareStoryContent(
                parcel.readParcelable(InstagramShareStoryContent::class.java.classLoader),
                parcel.readParcelable(InstagramShareStoryContent::class.java.classLoader),
                parcel.readParcelable(InstagramShareStoryContent::class.java.classLoader),
                parcel.readString(),
                parcel.readString()
            )

            override fun newArray(size: Int): Array<InstagramShareStoryContent?> = arrayOfNulls(size)
        }
    }
}
