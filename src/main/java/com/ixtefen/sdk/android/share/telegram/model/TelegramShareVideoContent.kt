/*
 * Holds the video and optional text for a Telegram share and sends them through a Parcel. Builder
 * requires video() to be called before build(). CREATOR rebuilds an instance by reading the parcel
 * in the order writeToParcel filled it, video first and then text. Both paths go through the
 * private constructor.
 */
package com.ixtefen.sdk.android.share.telegram.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareTextContent
import com.ixtefen.sdk.android.share.model.ShareVideoContent

/**
 * Provides all information for sharing video content to Telegram.
 */
class TelegramShareVideoContent private constructor(
    val video: ShareVideoContent,
    val text: ShareTextContent?,
) : ShareContent {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Slot order matters: createFromParcel expects the video first and the optional text
        // second.
        dest.writeParcelable(video, flags)
        dest.writeParcelable(text, flags)
    }

    /**
     * Builder class for [TelegramShareVideoContent].
     */
    class Builder {
        /**
         * Left uninitialized until video() is called; build() throws
         * UninitializedPropertyAccessException if it never was.
         */
        private lateinit var video: ShareVideoContent
        private var text: ShareTextContent? = null

        /**
         * Set video content.
         */
        fun video(video: ShareVideoContent) = apply {
            this.video = video
        }

        /**
         * Set text content.
         * Default null.
         */
        fun text(text: ShareTextContent) = apply {
            // Calling text() again replaces the earlier value, and there is no way to set it back
            // to null.
            this.text = text
        }

        fun build() = TelegramShareVideoContent(
            video = video,
            text = text,
        )
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TelegramShareVideoContent> {
            override fun createFromParcel(parcel: Parcel): TelegramShareVideoContent {
                // The !! on the video read throws if that slot was written as null, while a null
                // text read is accepted as-is.
                return TelegramShareVideoContent(
                    video = parcel.readParcelable(TelegramShareVideoContent::class.java.classLoader)!!,
                    text = parcel.readParcelable(TelegramShareVideoContent::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<TelegramShareVideoContent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
