package media

import android.os.Parcel
import android.os.Parcelable
import app.share.Media
import app.share.MediaItem
import app.share.PostContent

/**
 * A video with an optional post text, for the channels that send both (Telegram).
 */
class VideoShare private constructor(
    val media: Media,
    val postContent: PostContent?,
) : MediaItem {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(media, flags)
        dest.writeParcelable(postContent, flags)
    }

    class Builder {
        private lateinit var media: Media
        private var postContent: PostContent? = null

        fun setVideo(video: Media) = apply { this.media = video }

        fun setPostContent(postContent: PostContent) = apply { this.postContent = postContent }

        fun build() = VideoShare(media, postContent)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoShare> {
            override fun createFromParcel(parcel: Parcel) = VideoShare(
                parcel.readParcelable<Parcelable>(VideoShare::class.java.classLoader) as Media,
                parcel.readParcelable(VideoShare::class.java.classLoader),
            )

            override fun newArray(size: Int): Array<VideoShare?> = arrayOfNulls(size)
        }
    }
}
