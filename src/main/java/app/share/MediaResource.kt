/*
 * Carries one resource id as Media, sent through a Parcel as a single int.
 */
package app.share

import android.os.Parcel
import android.os.Parcelable

class MediaResource(val resId: Int) : BaseAttachment(), Media {
    override fun isEmpty(): Boolean {
        // Zero means no resource, so MediaResource(0).isEmpty() is true. Any other value,
        // including a negative one, counts as non-empty.
        return resId == 0
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(resId)
    }

    companion object CREATOR : Parcelable.Creator<MediaResource> {
        override fun createFromParcel(source: Parcel): MediaResource {
            return MediaResource(source.readInt())
        }

        override fun newArray(size: Int): Array<MediaResource?> {
            return arrayOfNulls(size)
        }
    }

}
