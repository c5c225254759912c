/*
 * Base parcelable login parameters that hold only a platform type; subclasses override
 * writeToParcel and supply their own CREATOR matching their layout.
 */
package com.ixtefen.sdk.android.login.model

import android.os.Parcel
import android.os.Parcelable

open class LoginParams(open val platformType: Int) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(platformType)
    }

    companion object CREATOR : Parcelable.Creator<LoginParams> {
        override fun createFromParcel(parcel: Parcel) = LoginParams(parcel.readInt())
        override fun newArray(size: Int) = arrayOfNulls<LoginParams?>(size)
    }
}
