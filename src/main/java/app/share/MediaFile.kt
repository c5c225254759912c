/*
 * Holds a path-or-Uri reference typed as Media. Its fields cross the Parcel as a string and then a
 * Uri, and createFromParcel must read them in that order.
 */
package app.share

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

class MediaFile @JvmOverloads constructor(val filePath: String = "", val uri: Uri? = null) : Media {
    override fun isEmpty(): Boolean {
        return filePath.isEmpty() && uri == null
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(filePath)
        // A null uri is written as a null marker, so readParcelable returns null and the round
        // trip keeps the missing Uri.
        dest.writeParcelable(uri, flags)
    }

    companion object CREATOR : Parcelable.Creator<MediaFile> {
        override fun createFromParcel(source: Parcel): MediaFile {
            return MediaFile(
                filePath = source.readString()!!,
                uri = source.readParcelable(MediaFile::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<MediaFile?> {
            return arrayOfNulls(size)
        }
    }

}
