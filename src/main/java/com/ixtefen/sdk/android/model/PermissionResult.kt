package com.ixtefen.sdk.android.model

import android.content.pm.PackageManager
import android.os.Parcel
import android.os.Parcelable

/**
 * Denotes permission request result.
 *
 * @property name Name of the permission.
 * @property isGranted Whether permission is granted/ denied by user.
 */
data class PermissionResult(
    val name: String,
    val isGranted: Boolean
) : Parcelable {
    /**
     * Any code other than PERMISSION_GRANTED, including PERMISSION_DENIED, gives isGranted =
     * false.
     */
    constructor(name: String, code: Int) : this(name, code == PackageManager.PERMISSION_GRANTED)

    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.name)
        // Stored as 1 or 0. On read, any non-zero value is treated as granted.
        out.writeInt(if (this.isGranted) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<PermissionResult> {
        override fun createFromParcel(parcel: Parcel): PermissionResult {
            // Fields are read in write order, name then flag. Throws if name was written as null.
            return PermissionResult(parcel.readString()!!, parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<PermissionResult?> {
            return arrayOfNulls(size)
        }
    }
}
