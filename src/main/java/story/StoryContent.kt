package story

import android.os.Parcel
import android.os.Parcelable
import app.share.Attachment
import app.share.Media
import app.share.MediaItem

/**
 * An Instagram story: a background video or image, an optional sticker and background colours,
 * and the link it carries.
 */
class StoryContent private constructor(
    val backgroundVideo: Media?,
    val backgroundImage: Attachment?,
    val stickerImage: Attachment?,
    val topBackgroundColor: String?,
    val bottomBackgroundColor: String?,
    val contentUrl: String?,
    val attributionLink: String?,
) : MediaItem {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(backgroundVideo, flags)
        dest.writeParcelable(backgroundImage, flags)
        dest.writeParcelable(stickerImage, flags)
        dest.writeString(topBackgroundColor)
        dest.writeString(bottomBackgroundColor)
        dest.writeString(contentUrl)
        dest.writeString(attributionLink)
    }

    class Builder {
        private var backgroundVideo: Media? = null
        private var backgroundImage: Attachment? = null
        private var stickerImage: Attachment? = null
        private var topBackgroundColor: String? = null
        private var bottomBackgroundColor: String? = null
        private var contentUrl: String? = null
        private var attributionLink: String? = null

        fun setBackgroundVideo(video: Media) = apply { this.backgroundVideo = video }

        fun setBackgroundImage(image: Attachment) = apply { this.backgroundImage = image }

        fun setStickerImage(sticker: Attachment) = apply { this.stickerImage = sticker }

        fun setTopBackgroundColor(color: String) = apply { this.topBackgroundColor = color }

        fun setBottomBackgroundColor(color: String) = apply { this.bottomBackgroundColor = color }

        fun setContentUrl(url: String) = apply { this.contentUrl = url }

        fun setAttributionLink(link: String) = apply { this.attributionLink = link }

        fun build() = StoryContent(
            backgroundVideo, backgroundImage, stickerImage,
            topBackgroundColor, bottomBackgroundColor, contentUrl, attributionLink
        )
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StoryContent> {
            private val loader = StoryContent::class.java.classLoader

            override fun createFromParcel(parcel: Parcel) = StoryContent(
                parcel.readParcelable<Parcelable>(loader) as Media?,
                parcel.readParcelable<Parcelable>(loader) as Attachment?,
                parcel.readParcelable<Parcelable>(loader) as Attachment?,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
            )

            override fun newArray(size: Int): Array<StoryContent?> = arrayOfNulls(size)
        }
    }
}
