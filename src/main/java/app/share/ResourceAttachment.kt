/*
 * Wraps a single resource id as an Attachment, written to and read from a Parcel as one int.
 */
package app.share

import android.os.Parcel
import android.os.Parcelable

class ResourceAttachment(val resId: Int) : BaseAttachment(), Attachment {
    override fun isEmpty(): Boolean {
        // An id of 0 marks the attachment as empty, so ResourceAttachment(0).isEmpty() returns
        // true.
        return resId == 0
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(resId)
    }

    companion object CREATOR : Parcelable.Creator<ResourceAttachment> {
        override fun createFromParcel(source: Parcel): ResourceAttachment {
            return ResourceAttachment(source.readInt())
        }

        override fun newArray(size: Int): Array<ResourceAttachment?> {
            return arrayOfNulls(size)
        }
    }

}
