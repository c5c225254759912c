/*
 * Holds the image and optional text for a Telegram share and carries them across a Parcel.
 * Instances come either from Builder, which needs image() called before build(), or from CREATOR,
 * which rebuilds them from a parcel. writeToParcel and createFromParcel must agree on field order,
 * because the parcel stores values by position, not by name.
 */
package com.ixtefen.sdk.android.share.telegram.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareImageContent
import com.ixtefen.sdk.android.share.model.ShareTextContent

/**
 * Provides all information for sharing image content to Telegram.
 */
class TelegramShareImageContent private constructor(
    val image: ShareImageContent,
    val text: ShareTextContent?,
) : ShareContent {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The image is written first and the text second, and createFromParcel reads them in that
        // same order; changing one side alone would swap the fields.
        dest.writeParcelable(image, flags)
        dest.writeParcelable(text, flags)
    }

    /**
     * Builder class for [TelegramShareImageContent].
     */
    class Builder {
        /**
         * Because this is lateinit, calling build() before image() throws
         * UninitializedPropertyAccessException instead of producing content without an image.
         */
        private lateinit var image: ShareImageContent
        private var text: ShareTextContent? = null

        /**
         * Set image content.
         */
        fun image(image: ShareImageContent) = apply {
            this.image = image
        }

        /**
         * Set text content.
         * Default null.
         */
        fun text(text: ShareTextContent) = apply {
            this.text = text
        }

        /**
         * Each build() creates a new instance from the builder's current values, so one builder
         * can produce several objects.
         */
        fun build() = TelegramShareImageContent(
            image = image,
            text = text,
        )
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TelegramShareImageContent> {
            override fun createFromParcel(parcel: Parcel): TelegramShareImageContent {
                // The image must be present, so a null in its slot fails here with a
                // NullPointerException; the text may come back null when null was written. This
                // class's own class loader is used to resolve the stored concrete types.
                return TelegramShareImageContent(
                    image = parcel.readParcelable(TelegramShareImageContent::class.java.classLoader)!!,
                    text = parcel.readParcelable(TelegramShareImageContent::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<TelegramShareImageContent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
