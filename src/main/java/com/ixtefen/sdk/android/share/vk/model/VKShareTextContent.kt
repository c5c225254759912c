package com.ixtefen.sdk.android.share.vk.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareTextContent

/**
 * Share content for sharing [text] on VK.
 */
class VKShareTextContent private constructor(
    /**
     * The actual [ShareTextContent]
     */
    val text: ShareTextContent,
    /**
     * Whether the [ShareTextContent.content] component of the [text] is editable.
     */
    val enableEditText: Boolean
) : ShareContent {

    /**
     * Builder for [VKShareTextContent]
     */
    class Builder {
        /**
         * build() throws UninitializedPropertyAccessException if text() was never called.
         */
        private lateinit var text: ShareTextContent
        /**
         * Editing is allowed unless the caller turns it off.
         */
        private var enableEditText: Boolean = true

        /**
         * Set the actual [ShareTextContent].
         */
        fun text(text: ShareTextContent) = apply {
            this.text = text
        }

        /**
         * Set whether the [ShareTextContent.content] component of the [text] is editable.
         * Defaults to "true", allow editing.
         */
        fun enableEditText(enable: Boolean) = apply {
            this.enableEditText = enable
        }

        /**
         * Build the [VKShareTextContent].
         */
        fun build(): VKShareTextContent {
            return VKShareTextContent(
                text = this.text,
                enableEditText = this.enableEditText
            )
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here, text then edit flag, must match createFromParcel. Image and video
     * content also embed these fields inline after their own flag. Adding a field changes their
     * layout as well.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(this.text, flags)
        // Stored as an int, 1 for true and 0 for false.
        dest.writeInt(if (enableEditText) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VKShareTextContent> = Creator()
    }

    class Creator : Parcelable.Creator<VKShareTextContent> {
        /**
         * The `!!` throws if the parcel holds a null text. Any non-zero int reads back as true.
         */
        override fun createFromParcel(parcel: Parcel) = VKShareTextContent(
            text = parcel.readParcelable<ShareTextContent>(VKShareTextContent::class.java.classLoader)!!,
            enableEditText = parcel.readInt() != 0
        )

        override fun newArray(size: Int) = arrayOfNulls<VKShareTextContent>(size)
    }
}
