/*
 * Bundles a preview title, an optional preview attachment and the text to share. The Builder
 * supplies empty defaults, and the Parcel carries the title, the attachment and then the content,
 * which createFromParcel reads back in that order.
 */
package app.share

import android.os.Parcel
import android.os.Parcelable

class SharePreview (
    val previewTitle: String,
    val previewImage: Attachment?,
    val sharingContent: String
) : MediaItem {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(previewTitle)
        // writeParcelable records the attachment's class, so readParcelable can rebuild the
        // concrete type, such as ImageAttachment. A null preview is written as null and is read
        // back as null.
        dest.writeParcelable(previewImage, flags)
        dest.writeString(sharingContent)
    }

    class Builder {
        private var previewImage: Attachment? = null
        private var content: String = ""
        private var title = ""
        fun setPreviewImage(previewImage: Attachment): Builder {
            this.previewImage = previewImage
            return this
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setContent(content: String): Builder {
            this.content = content
            return this
        }

        /**
         * The constructor order is title, image, content. previewImage stays null unless
         * setPreviewImage was called.
         */
        fun build(): SharePreview {
            return SharePreview(title, previewImage, content)
        }
    }

    companion object CREATOR : Parcelable.Creator<SharePreview> {
        override fun createFromParcel(source: Parcel): SharePreview {
            return SharePreview(
                previewTitle = source.readString()!!,
                previewImage = source.readParcelable(SharePreview::class.java.classLoader),
                sharingContent = source.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<SharePreview?> {
            return arrayOfNulls(size)
        }
    }
}
