/*
 * A Parcelable model that pairs a required video with an optional sticker image for a Reels share.
 * The Builder collects both values, and writeToParcel and CREATOR move them through a Parcel in
 * matching order.
 */
package com.ixtefen.sdk.android.share.facebook.model

import android.os.Parcel
import android.os.Parcelable

import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareImageContent
import com.ixtefen.sdk.android.share.model.ShareVideoContent

class FacebookShareReelsContent private constructor(
    val video: ShareVideoContent,
    val sticker: ShareImageContent?
) : ShareContent {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FacebookShareReelsContent> {
            // Reads in the same order writeToParcel writes, video then sticker. A null video in
            // the parcel throws at the !! instead of building an instance.
            override fun createFromParcel(parcel: Parcel): FacebookShareReelsContent {
                return FacebookShareReelsContent(
                    parcel.readParcelable(FacebookShareReelsContent::class.java.classLoader)!!,
                    parcel.readParcelable(FacebookShareReelsContent::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<FacebookShareReelsContent?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(video, flags)
        parcel.writeParcelable(sticker, flags)
    }

    class Builder {
        /**
         * Because this is lateinit, calling build() without an earlier video() call throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var video: ShareVideoContent
        /**
         * Only the sticker may stay unset; it is then written to the parcel and read back as null.
         */
        private var sticker: ShareImageContent? = null

        fun video(video: ShareVideoContent) = apply { this.video = video }

        fun sticker(sticker: ShareImageContent) = apply { this.sticker = sticker }

        /**
         * Builds the [FacebookShareReelsContent] instance.
         */
        fun build() = FacebookShareReelsContent(video, sticker)
    }
}
