package com.ixtefen.sdk.android.share.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.ixtefen.sdk.android.MSDK

/**
 * Represents a [ShareContent] holding text to be shared via the native share sheet
 *
 * The [sharingContent] is the text being shared
 * The [previewTitle] is a text that is displayed on the trigger of the share sheet, typically used as description for the [ShareContent]
 * The [previewImage] is an image that is displayed on the trigger of the share sheet
 *
 */
class SystemShareTextContent(
    val previewTitle: String,
    val previewImage: ShareImageContent,
    val sharingContent: String
) : ShareContent {

    /**
     * Defaults are empty strings for both texts; the preview image is built from whichever image
     * setters were called, or none.
     */
    class Builder {
        private var sharingContent: String = ""
        private var previewTitle: String = ""

        private val previewImageBuilder = ShareImageContent.Builder()

        fun setContent(content: String): Builder {
            this.sharingContent = content
            return this
        }

        fun setContent(
            @StringRes content: Int
        ): Builder {
            // The resource is resolved at call time through MSDK.application, so later locale
            // changes don't affect an already set value.
            this.sharingContent = MSDK.application.getString(content)
            return this
        }

        fun previewTitle(title: String): Builder {
            this.previewTitle = title
            return this
        }

        fun previewTitle(@StringRes title: Int): Builder {
            previewTitle = MSDK.application.getString(title)
            return this
        }

        fun previewImageRes(@DrawableRes imageRes: Int): Builder {
            previewImageBuilder.imageRes(imageRes)
            return this
        }

        fun previewImageFilePath(filePath: String): Builder {
            previewImageBuilder.filePath(filePath)
            return this
        }

        fun build(): SystemShareTextContent {
            // Each call builds a new preview image from the builder's current state.
            return SystemShareTextContent(previewTitle, previewImageBuilder.build(), sharingContent)
        }

    }

    override fun describeContents(): Int = 0


    /**
     * Write order is title, image, content; createFromParcel must read in exactly this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(previewTitle)
        previewImage.writeToParcel(dest, flags)
        dest.writeString(sharingContent)
    }

    class Creator :
        Parcelable.Creator<SystemShareTextContent> {
        /**
         * The !! holds only for parcels from writeToParcel, which always writes both strings
         * non-null.
         */
        override fun createFromParcel(source: Parcel): SystemShareTextContent {
            return SystemShareTextContent(
                previewTitle = source.readString()!!,
                previewImage = ShareImageContent.CREATOR.createFromParcel(source),
                sharingContent = source.readString()!!
            )
        }

        override fun newArray(size: Int): Array<SystemShareTextContent?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SystemShareTextContent> =
            Creator()
    }
}
