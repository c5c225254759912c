/*
 * Parcelable text payload of body, link and hashtags. It is created through Builder with empty
 * defaults or rebuilt from a Parcel by Creator, and both writing and reading handle the three
 * fields in the same order.
 */
package com.ixtefen.sdk.android.share.model

import android.os.Parcel
import android.os.Parcelable

class ShareTextContent private constructor(
    val content: String,
    val link: String,
    val hashtags: Array<String>
) : ShareContent {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(content)
        dest.writeString(link)
        dest.writeStringArray(hashtags)
    }

    class Builder {
        private var content: String = ""
        private var link: String = ""
        private var hashtags: Array<String> = arrayOf()

        fun content(content: String) = apply { this.content = content }

        fun link(link: String) = apply { this.link = link }

        @Suppress("UNCHECKED_CAST")
        fun hashtags(vararg hashtags: String) = apply { this.hashtags = hashtags as Array<String> }

        fun build() = ShareTextContent(content, link, hashtags)
    }

    class Creator : Parcelable.Creator<ShareTextContent> {
        override fun createFromParcel(parcel: Parcel): ShareTextContent {
            // The builder never supplies nulls, so these assertions hold for parcels written by
            // writeToParcel; a null here would throw.
            return ShareTextContent(
                content = parcel.readString()!!,
                link = parcel.readString()!!,
                hashtags = parcel.createStringArray()!!)
        }

        override fun newArray(size: Int): Array<ShareTextContent?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareTextContent> = Creator()
    }
}
