/*
 * Immutable pair of a permission name and whether it is granted, which can also be written to a
 * Parcel; equality covers both fields.
 */
package permission.request

import android.content.pm.PackageManager
import android.os.Parcel
import android.os.Parcelable

data class PermissionResult(
    val name: String,
    val isGranted: Boolean
) : Parcelable {

    /**
     * Only PERMISSION_GRANTED (0) counts as granted; -1 or any other code gives false.
     */
    constructor(permission: String, grantResult: Int) : this(permission, grantResult == PackageManager.PERMISSION_GRANTED)

    override fun describeContents(): Int = 0

    /**
     * Written as the name, then 1 or 0; createFromParcel reads any nonzero int as granted.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeInt(if (isGranted) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PermissionResult> = PermissionResultCreator()
    }

    class PermissionResultCreator : Parcelable.Creator<PermissionResult> {
        override fun createFromParcel(parcel: Parcel): PermissionResult {
            return PermissionResult(
                name = parcel.readString()!!,
                isGranted = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<PermissionResult?> {
            return arrayOfNulls(size)
        }
    }
}
