package com.ixtefen.sdk.android.share.vk.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareVideoContent

/**
 * VK Post message
 */
class VKShareVideoContent private constructor(
    /**
     * [ShareVideoContent]. The video content to be posted to VK.
     */
    val video: ShareVideoContent,
    /**
     * [VKShareTextContent]. The text content to be posted to VK along with the video.
     */
    val content: VKShareTextContent?
) : ShareContent {

    /**
     * Builder for [VKShareVideoContent]
     */
    class Builder {
        /**
         * build() throws UninitializedPropertyAccessException if video() was never called.
         */
        private lateinit var video: ShareVideoContent
        private var text: VKShareTextContent? = null

        /**
         * Set the required video content.
         */
        fun video(video: ShareVideoContent) = apply {
            this.video = video
        }

        /**
         * Set the optional text content to be posted along with the video.
         */
        fun text(text: VKShareTextContent) = apply {
            this.text = text
        }

        /**
         * Build the [VKShareVideoContent].
         */
        fun build(): VKShareVideoContent {
            return VKShareVideoContent(this.video, this.text)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(this.video, flags)
        // Layout is the video, then a 1/0 presence flag, then the text fields only when the flag
        // is 1. createFromParcel reads in this exact order.
        content
            ?.let {
                dest.writeInt(1)
                // The text is written inline rather than through writeParcelable, so it must be
                // read back with its CREATOR directly.
                it.writeToParcel(dest, flags)
            }
            ?: run {
                dest.writeInt(0)
            }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<VKShareVideoContent> = Creator()
    }

    class Creator : Parcelable.Creator<VKShareVideoContent> {
        /**
         * The `!!` throws if the parcel holds a null video.
         */
        override fun createFromParcel(parcel: Parcel) = VKShareVideoContent(
            video = parcel.readParcelable<ShareVideoContent>(VKShareVideoContent::class.java.classLoader)!!,
            content = if (parcel.readInt() == 0) {
                null
            } else {
                VKShareTextContent.CREATOR.createFromParcel(parcel)
            }
        )

        override fun newArray(size: Int) = arrayOfNulls<VKShareVideoContent>(size)
    }
}
