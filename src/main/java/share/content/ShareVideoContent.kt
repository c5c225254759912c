/*
 * Holds a video and optional post text for sharing, assembled through Builder and passed across
 * Parcel boundaries. writeToParcel writes the video followed by the text, and
 * ShareVideoContentCreator, published as CREATOR, rebuilds an instance by reading them in the same
 * order.
 */
package share.content

import android.os.Parcel
import android.os.Parcelable
import app.share.Media
import app.share.MediaItem
import app.share.PostContent

class ShareVideoContent private constructor(
    val video: Media,
    val text: PostContent?,
) : MediaItem {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The video must also be Parcelable at runtime, otherwise this cast throws
        // ClassCastException.
        dest.writeParcelable(video as Parcelable?, flags)
        dest.writeParcelable(text, flags)
    }


    class Builder {
        /**
         * setVideo must be called before build, because reading an unset lateinit field throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var video: Media
        private var text: PostContent? = null

        fun setText(text: PostContent): Builder {
            this.text = text
            return this
        }

        fun setVideo(video: Media): Builder {
            this.video = video
            return this
        }

        fun build(): ShareVideoContent {
            return ShareVideoContent(video, text)
        }

    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareVideoContent> = ShareVideoContentCreator()
    }

    internal class ShareVideoContentCreator : Parcelable.Creator<ShareVideoContent> {
        override fun createFromParcel(parcel: Parcel): ShareVideoContent {
            // Arguments are positional: the video is read first and the nullable text second,
            // matching writeToParcel.
            return ShareVideoContent(
                parcel.readParcelable<Parcelable>(ShareVideoContent::class.java.classLoader) as Media,
                parcel.readParcelable(ShareVideoContent::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<ShareVideoContent?> {
            return arrayOfNulls(size)
        }
    }

}
