/*
 * Carries the Facebook permissions for a login across an Android Parcel: writeToParcel writes the
 * count and then each permission's enum name, and Creator reads them back in that same order.
 */
package com.ixtefen.sdk.android.login.facebook.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.login.model.LoginParams

class FacebookLoginParams(
    val permissions: List<FacebookPermission> = emptyList()
) : LoginParams(3) {

    override fun writeToParcel(parcel: Parcel, flag: Int) {
        with(parcel) {
            writeInt(permissions.size)
            permissions.forEach { writeString(it.name) }
        }
    }

    class Creator : Parcelable.Creator<FacebookLoginParams> {
        override fun createFromParcel(parcel: Parcel): FacebookLoginParams {
            return parcel.run {
                val size = readInt()
                // valueOf matches constant names, so an unknown or renamed name throws here.
                val permissions = List(size) { FacebookPermission.valueOf(readString()!!) }
                FacebookLoginParams(permissions)
            }
        }

        override fun newArray(size: Int): Array<FacebookLoginParams?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
