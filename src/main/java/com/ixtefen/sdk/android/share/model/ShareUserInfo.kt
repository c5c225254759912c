/*
 * Parcelable record of a user's avatar URL, display name and name, which writeToParcel and Creator
 * handle in that same order.
 */
package com.ixtefen.sdk.android.share.model

import android.os.Parcel
import android.os.Parcelable

class ShareUserInfo(
    val avatarUrl: String,
    val displayName: String,
    val name: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(avatarUrl)
        dest.writeString(displayName)
        dest.writeString(name)
    }

    class Creator : Parcelable.Creator<ShareUserInfo> {
        override fun createFromParcel(parcel: Parcel): ShareUserInfo {
            // Each readString is asserted non-null to match the non-null constructor parameters,
            // so a null string in the parcel would throw here.
            return ShareUserInfo(
                avatarUrl = parcel.readString()!!,
                displayName = parcel.readString()!!,
                name = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ShareUserInfo?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareUserInfo> = Creator()
    }
}
