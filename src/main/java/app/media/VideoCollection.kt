package app.media

import android.os.Parcel
import android.os.Parcelable
import app.share.Media

/**
 * Class for transmitting a collection of videos.
 */
class VideoCollection private constructor(
        val videos: Array<out Media>,
        private val featured: Boolean
) : MediaCollection(featured) {
    override fun describeContents(): Int = 0
    /**
     * Availability is just the featured flag, so firstVideo is null when not featured, even if
     * videos exist.
     */
    override fun isAvailable(): Boolean = featured

    /**
     * Java callers see this property as getVideo().
     */
    @get:JvmName("getVideo")
    val firstVideo: Media?
        get() = firstItem(*videos) as Media?

    /**
     * Parcelable implementation.
     */
    override fun writeToParcel(dest: Parcel, flag: Int) {
        // Parcel layout: count, each video, then the flag as 1 or 0; createFromParcel must read in
        // this order.
        dest.writeInt(videos.size)
        videos.forEach { dest.writeParcelable(it, flag) }
        dest.writeInt(if (featured) 1 else 0)
    }

    companion object {
        private class VideoCollectionCreator : Parcelable.Creator<VideoCollection> {
            override fun createFromParcel(parcel: Parcel): VideoCollection {
                val count = parcel.readInt()
                // Entries are stored as read, without null checks.
                @Suppress("UNCHECKED_CAST")
                val videos = Array(count) {
                    parcel.readParcelable<Media>(VideoCollection::class.java.classLoader)
                } as Array<Media>
                // Any nonzero value reads back as featured.
                val featured = parcel.readInt()
                return VideoCollection(videos, featured != 0)
            }

            override fun newArray(size: Int): Array<VideoCollection?> = arrayOfNulls(size)
        }

        /**
         * Parcelable implementation.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<VideoCollection> = VideoCollectionCreator()
    }

    /**
     * Helper class for building [VideoCollection].
     */
    @JvmSuppressWildcards
    class VideoCollectionBuilder() {
        /**
         * The defaults give an empty, non-featured collection, so build() without setters has a
         * null firstVideo.
         */
        private var videos: Array<out Media> = emptyArray()
        private var featured: Boolean = false

        /**
         * Sets the videos of the collection.
         */
        fun setVideos(vararg videos: Media) = apply { this.videos = videos }

        /**
         * Sets whether the first video is exposed through [VideoCollection.firstVideo].
         */
        fun setFeatured(srcFeatured: Boolean) = apply { featured = srcFeatured }

        /**
         * Creates the instance of [VideoCollection].
         */
        fun build() = VideoCollection(videos, featured)
    }
}
