/*
 * Wraps a ShareTextContent and an edit flag as Parcelable share content, built through Builder and
 * restored by Creator. Creator must read the fields in the same order that writeToParcel writes
 * them.
 */
package com.ixtefen.sdk.android.share.twitter.model

import android.os.Parcel
import android.os.Parcelable

import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareTextContent

class TwitterShareTextContent private constructor(
    val text: ShareTextContent,
    val enableEditText: Boolean
) : ShareContent {

    class Builder {
        /**
         * This lateinit property must be set through text() before build(), or reading it throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var text: ShareTextContent
        private var enableEditText: Boolean = true

        fun text(text: ShareTextContent): Builder = apply { this.text = text }
        fun enableEditText(enable: Boolean): Builder = apply { enableEditText = enable }
        fun build(): TwitterShareTextContent = TwitterShareTextContent(text, enableEditText)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(text, flags)
        // The flag is stored as an int, 1 for true and 0 for false, and Creator reads any nonzero
        // value as true.
        dest.writeInt(if (enableEditText) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TwitterShareTextContent> = Creator()
    }

    class Creator : Parcelable.Creator<TwitterShareTextContent> {
        /**
         * Reads the nested content first and the flag second, matching writeToParcel. A null
         * nested value fails requireNotNull with IllegalArgumentException.
         */
        override fun createFromParcel(parcel: Parcel): TwitterShareTextContent = TwitterShareTextContent(
            text = requireNotNull(parcel.readParcelable(TwitterShareTextContent::class.java.classLoader)),
            enableEditText = parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<TwitterShareTextContent?> = arrayOfNulls(size)
    }
}
