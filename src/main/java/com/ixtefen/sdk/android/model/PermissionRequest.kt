/*
 * Carries the requested permission names and an optional rationale string resource across a
 * Parcel. writeToParcel writes the array and then the int, and createFromParcel reads them back in
 * that same order.
 */
package com.ixtefen.sdk.android.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes

/**
 * @property names names of the requested permissions
 */
class PermissionRequest(
    @PermissionResultCode
    val names: Array<String>,
    @StringRes
    val rationaleRes: Int = 0,
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeStringArray(this.names)
        out.writeInt(this.rationaleRes)
    }

    companion object CREATOR : Parcelable.Creator<PermissionRequest> {
        /**
         * The non-null assertion throws if the parcel holds a null array where the names were
         * written.
         */
        override fun createFromParcel(parcel: Parcel): PermissionRequest {
            return PermissionRequest(parcel.createStringArray()!!, parcel.readInt())
        }

        override fun newArray(size: Int): Array<PermissionRequest?> {
            return arrayOfNulls(size)
        }
    }
}
