/*
 * Wraps raw image bytes as a parcelable attachment. writeToParcel stores the array, and the
 * CREATOR builds a new array from it.
 */
package app.share

import android.os.Parcel
import android.os.Parcelable

class ImageAttachment(val imageData: ByteArray) : BaseAttachment(), Attachment {
    override fun isEmpty(): Boolean {
        return imageData.isEmpty()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByteArray(imageData)
    }

    companion object CREATOR : Parcelable.Creator<ImageAttachment> {
        override fun createFromParcel(source: Parcel): ImageAttachment {
            // createByteArray returns null only when a null array was written, and writeToParcel
            // always writes the non-null imageData.
            return ImageAttachment(source.createByteArray()!!)
        }

        override fun newArray(size: Int): Array<ImageAttachment?> {
            return arrayOfNulls(size)
        }
    }

}
