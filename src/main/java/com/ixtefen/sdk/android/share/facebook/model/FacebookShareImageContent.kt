package com.ixtefen.sdk.android.share.facebook.model

import android.os.Parcel
import android.os.Parcelable

import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareImageContent

/**
 * Content model for sharing images to Facebook.
 *
 * @property images Array of images to share
 * @property hashtag Optional hashtag to associate with the post
 */
class FacebookShareImageContent private constructor(
    val images: Array<ShareImageContent>,
    val hashtag: String?
) : ShareContent {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FacebookShareImageContent> {
            override fun createFromParcel(parcel: Parcel): FacebookShareImageContent {
                // Images are stored as a count followed by each parcelable
                val size = parcel.readInt()
                val images = Array(size) {
                    // Each element must be non-null. The cast throws if a null was read.
                    parcel.readParcelable<ShareImageContent>(
                        FacebookShareImageContent::class.java.classLoader
                    ) as ShareImageContent
                }
                return FacebookShareImageContent(
                    images,
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<FacebookShareImageContent?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This write order must match createFromParcel. With no images, only a count of 0 is
        // written.
        dest.writeInt(images.size)
        for (image in images) {
            dest.writeParcelable(image, flags)
        }
        dest.writeString(hashtag)
    }

    /**
     * Builder class for constructing [FacebookShareImageContent].
     */
    class Builder {
        /**
         * This defaults to empty, so build() without images() gives zero images.
         */
        private var images: Array<ShareImageContent> = emptyArray()
        private var hashtag: String? = null

        /**
         * Sets the images to share.
         *
         * @param images Images to share
         */
        @Suppress("UNCHECKED_CAST")
        fun images(vararg images: ShareImageContent): Builder {
            // A second call replaces the images instead of adding to them.
            this.images = images as Array<ShareImageContent>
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
         * Builds the [FacebookShareImageContent] instance.
         */
        fun build(): FacebookShareImageContent {
            return FacebookShareImageContent(images, hashtag)
        }
    }
}
