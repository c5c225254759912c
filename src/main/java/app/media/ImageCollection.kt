package app.media

import android.os.Parcel
import android.os.Parcelable
import app.share.Attachment

/**
 * Class for transmitting a collection of images.
 */
class ImageCollection private constructor(
    val images: Array<out Attachment>,
    private val featured: Boolean
) : MediaCollection(featured) {
    override fun describeContents(): Int = 0
    /**
     * Availability is just the featured flag, so firstImage is null when not featured, even if
     * images exist.
     */
    override fun isAvailable(): Boolean = featured

    /**
     * Java callers see this property as getImage().
     */
    @get:JvmName("getImage")
    val firstImage: Attachment?
        get() = firstItem(*images) as Attachment?

    /**
     * Parcelable implementation.
     */
    override fun writeToParcel(dest: Parcel, flag: Int) {
        // Parcel layout: count, each attachment, then the flag as 1 or 0; createFromParcel must
        // read in this order.
        dest.writeInt(images.size)
        images.forEach { dest.writeParcelable(it, flag) }
        dest.writeInt(if (featured) 1 else 0)
    }

    companion object {
        private class ImageCollectionCreator : Parcelable.Creator<ImageCollection> {
            override fun createFromParcel(parcel: Parcel): ImageCollection {
                val count = parcel.readInt()
                // Entries are stored as read, without null checks.
                @Suppress("UNCHECKED_CAST")
                val images = Array(count) {
                    parcel.readParcelable<Attachment>(ImageCollection::class.java.classLoader)
                } as Array<Attachment>
                // Any nonzero value reads back as featured.
                val availability = parcel.readInt()
                return ImageCollection(images, availability != 0)
            }

            override fun newArray(size: Int): Array<ImageCollection?> = arrayOfNulls(size)
        }

        /**
         * Parcelable implementation.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ImageCollection> = ImageCollectionCreator()
    }

    /**
     * Helper class for building [ImageCollection].
     */
    @JvmSuppressWildcards
    class ImageCollectionBuilder() {
        /**
         * The defaults give an empty, non-featured collection, so build() without setters has a
         * null firstImage.
         */
        private var images: Array<out Attachment> = emptyArray()
        private var featured: Boolean = false

        /**
         * Sets the images of the collection.
         */
        fun setImages(vararg images: Attachment) = apply { this.images = images }

        /**
         * Sets whether the first image is exposed through [ImageCollection.firstImage].
         */
        fun setFeatured(srcFeatured: Boolean) = apply { featured = srcFeatured }

        /**
         * Creates the instance of [ImageCollection].
         */
        fun build() = ImageCollection(images, featured)
    }
}
