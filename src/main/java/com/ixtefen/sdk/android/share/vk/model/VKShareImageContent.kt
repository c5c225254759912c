package com.ixtefen.sdk.android.share.vk.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareImageContent

/**
 * VK Post message
 */
class VKShareImageContent private constructor(
    /**
     * [ShareImageContent]. The image content to be posted to VK.
     */
    val image: ShareImageContent,
    /**
     * [VKShareTextContent]. The text content to be posted to VK along with the image.
     */
    val content: VKShareTextContent?
) : ShareContent {

    /**
     * Builder for [VKShareImageContent]
     */
    class Builder {
        /**
         * build() throws UninitializedPropertyAccessException if image() was never called.
         */
        private lateinit var image: ShareImageContent
        private var text: VKShareTextContent? = null

        /**
         * Set the required image content.
         */
        fun image(image: ShareImageContent) = apply {
            this.image = image
        }

        /**
         * Set the optional text content to be posted along with the image.
         */
        fun text(text: VKShareTextContent) = apply {
            this.text = text
        }

        /**
         * Build the [VKShareImageContent].
         */
        fun build(): VKShareImageContent {
            return VKShareImageContent(this.image, this.text)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(this.image, flags)
        // Layout is the image, then a 1/0 presence flag, then the text fields only when the flag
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
        val CREATOR: Parcelable.Creator<VKShareImageContent> = Creator()
    }

    class Creator : Parcelable.Creator<VKShareImageContent> {
        /**
         * The `!!` throws if the parcel holds a null image.
         */
        override fun createFromParcel(parcel: Parcel) = VKShareImageContent(
            image = parcel.readParcelable<ShareImageContent>(VKShareImageContent::class.java.classLoader)!!,
            content = if (parcel.readInt() == 0) {
                null
            } else {
                VKShareTextContent.CREATOR.createFromParcel(parcel)
            }
        )

        override fun newArray(size: Int) = arrayOfNulls<VKShareImageContent>(size)
    }
}
