/*
 * Holds an image attachment and optional post text for sharing. Builder assembles it, and
 * instances cross Parcel boundaries. writeToParcel writes the image and then the text, and
 * ShareImageContentCreator, exposed as CREATOR, reads them back in that same order.
 */
package share.content

import android.os.Parcel
import android.os.Parcelable
import app.share.Attachment
import app.share.MediaItem
import app.share.PostContent

class ShareImageContent private constructor(
    val image: Attachment,
    val text: PostContent?,
) : MediaItem {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The image must be Parcelable at runtime, or this cast throws ClassCastException.
        dest.writeParcelable(image as Parcelable?, flags)
        dest.writeParcelable(text, flags)
    }


    class Builder {
        /**
         * If build runs before setImage, reading this lateinit field throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var image: Attachment
        private var text: PostContent? = null


        fun setImage(image: Attachment): Builder {
            this.image = image
            return this
        }

        fun setText(text: PostContent): Builder {
            this.text = text
            return this
        }

        fun build(): ShareImageContent {
            return ShareImageContent(image, text)
        }

    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareImageContent> = ShareImageContentCreator()
    }

    internal class ShareImageContentCreator : Parcelable.Creator<ShareImageContent> {
        override fun createFromParcel(parcel: Parcel): ShareImageContent {
            // Reads must follow the order of writeToParcel, image first and then text. The text
            // may come back null when none was set.
            return ShareImageContent(
                image = parcel.readParcelable<Parcelable>(ShareImageContent::class.java.classLoader) as Attachment,
                text = parcel.readParcelable(ShareImageContent::class.java.classLoader),
            )
        }

        override fun newArray(size: Int): Array<ShareImageContent?> {
            return arrayOfNulls(size)
        }
    }

}
