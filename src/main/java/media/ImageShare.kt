package media

import android.os.Parcel
import android.os.Parcelable
import app.share.Attachment
import app.share.MediaItem
import app.share.PostContent

/**
 * An image with an optional post text, for the channels that send both (Telegram).
 */
class ImageShare private constructor(
    val attachment: Attachment,
    val postContent: PostContent?,
) : MediaItem {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(attachment, flags)
        dest.writeParcelable(postContent, flags)
    }

    class Builder {
        private lateinit var attachment: Attachment
        private var postContent: PostContent? = null

        fun setImage(image: Attachment) = apply { this.attachment = image }

        fun setPostContent(postContent: PostContent) = apply { this.postContent = postContent }

        fun build() = ImageShare(attachment, postContent)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageShare> {
            override fun createFromParcel(parcel: Parcel) = ImageShare(
                parcel.readParcelable<Parcelable>(ImageShare::class.java.classLoader) as Attachment,
                parcel.readParcelable(ImageShare::class.java.classLoader),
            )

            override fun newArray(size: Int): Array<ImageShare?> = arrayOfNulls(size)
        }
    }
}
