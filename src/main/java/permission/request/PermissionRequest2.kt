/*
 * Parcelable carrier of permission names and an int that PermissionHelper uses as the rationale
 * message resource, passed to PermissionFragment through its arguments.
 */
package permission.request

import android.os.Parcel
import android.os.Parcelable

class PermissionRequest2(
    val names: Array<String>,
    val requestCode: Int
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * The field order here must match createFromParcel: the string array first, then the int.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringArray(names)
        dest.writeInt(requestCode)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PermissionRequest2> = PermissionRequestCreator()
    }

    class PermissionRequestCreator : Parcelable.Creator<PermissionRequest2> {
        /**
         * A null string array in the parcel makes this throw.
         */
        override fun createFromParcel(parcel: Parcel): PermissionRequest2 {
            return PermissionRequest2(
                names = parcel.createStringArray()!!,
                requestCode = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<PermissionRequest2?> {
            return arrayOfNulls(size)
        }
    }
}
