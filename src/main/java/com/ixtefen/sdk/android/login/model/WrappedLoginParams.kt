/*
 * Login parameters that wrap another LoginParams and take its platform type.
 */
package com.ixtefen.sdk.android.login.model

import android.os.Parcel
import android.os.Parcelable

open class WrappedLoginParams(open val loginParams: LoginParams) : LoginParams(loginParams.platformType) {
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Only the inner params are written, so createFromParcel rebuilds the wrapper from them
        // alone; a null read throws.
        out.writeParcelable(loginParams, flags)
    }

    companion object CREATOR : Parcelable.Creator<WrappedLoginParams> {
        override fun createFromParcel(parcel: Parcel) = WrappedLoginParams(
            parcel.readParcelable<LoginParams>(
                WrappedLoginParams::class.java.classLoader
            )!!
        )
        override fun newArray(size: Int) = arrayOfNulls<WrappedLoginParams?>(size)
    }
}
