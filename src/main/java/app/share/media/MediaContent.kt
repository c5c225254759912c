/*
 * Holds a media type and a list of file paths, and two instances are equal when both fields are
 * equal. It can be turned into a Bundle keyed by type, or passed through a Parcel. writeToParcel
 * writes the enum name and then the path list, and MediaContentCreator reads them back in that
 * same order, rebuilding the type with valueOf.
 */
package app.share.media

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.share4.MediaType

class MediaContent : Parcelable {
    val mediaType: MediaType
    val mediaPaths: ArrayList<String>

    constructor(mediaType: MediaType, mediaPaths: ArrayList<String>) {
        this.mediaType = mediaType
        this.mediaPaths = mediaPaths
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaContent) return false

        if (mediaType != other.mediaType) return false
        if (mediaPaths != other.mediaPaths) return false

        return true
    }

    override fun hashCode(): Int {
        var result = mediaType.hashCode()
        result = 31 * result + mediaPaths.hashCode()
        return result
    }

    fun toBundle(): Bundle {
        // Images and videos go under separate keys, so whoever reads the Bundle must look up the
        // key that matches the type.
        val key = when (mediaType) {
            MediaType.IMAGE -> "AWEME_EXTRA_IMAGE_MESSAGE_PATH"
            MediaType.VIDEO -> "AWEME_EXTRA_VIDEO_MESSAGE_PATH"
        }

        return Bundle().apply {
            putStringArrayList(key, mediaPaths)
        }
    }

    fun hasMediaPaths(): Boolean {
        return mediaPaths.isNotEmpty()
    }

    override fun toString(): String {
        return "MediaContent(mediaType=$mediaType, mediaPaths=$mediaPaths)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(mediaType.name)
        out.writeStringList(mediaPaths)
    }

    class MediaContentCreator : Parcelable.Creator<MediaContent> {
        override fun createFromParcel(parcel: Parcel): MediaContent {
            // Either non-null assertion throws if the parcel lacks the values in writeToParcel's
            // order, and an unknown name makes valueOf throw IllegalArgumentException.
            return MediaContent(MediaType.valueOf(parcel.readString()!!), parcel.createStringArrayList()!!)
        }

        override fun newArray(size: Int): Array<MediaContent?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaContent> = MediaContentCreator()
    }

}
