/*
 * Holds a file reference as a path string, a Uri or both, and moves it across a Parcel. The
 * CREATOR reads the fields back in the same order that writeToParcel wrote them.
 */
package app.share

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

class FileAttachment @JvmOverloads constructor(val filePath: String = "", val uri: Uri? = null) : Attachment {
    override fun isEmpty(): Boolean {
        // It is empty only when both references are missing, so FileAttachment("", uri) still
        // counts as non-empty.
        return filePath.isEmpty() && uri == null
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(filePath)
        dest.writeParcelable(uri, flags)
    }

    companion object CREATOR : Parcelable.Creator<FileAttachment> {
        override fun createFromParcel(source: Parcel): FileAttachment {
            return FileAttachment(
                filePath = source.readString()!!,
                uri = source.readParcelable(FileAttachment::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<FileAttachment?> {
            return arrayOfNulls(size)
        }
    }

}
