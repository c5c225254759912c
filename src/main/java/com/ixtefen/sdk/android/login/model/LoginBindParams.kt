/*
 * Login parameters for a bind flow that carry a BindType and a LoginScenario alongside the
 * platform type, with their own parcel layout.
 */
package com.ixtefen.sdk.android.login.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.bind.model.BindType
import com.ixtefen.sdk.android.login.api.LoginScenario

data class LoginBindParams(
    override val platformType: Int,
    val bindType: BindType,
    override val loginScenario: LoginScenario,
) : LoginParams(platformType), LoginScenarioCarrier {

    /**
     * The field order here must match createFromParcel: the platform int, then the bind type name,
     * then the scenario's fields.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(platformType)
        out.writeString(bindType.name)
        loginScenario.writeToParcel(out, flags)
    }

    companion object CREATOR : Parcelable.Creator<LoginBindParams> {
        /**
         * A missing or unknown bind type name throws here.
         */
        override fun createFromParcel(parcel: Parcel) = LoginBindParams(
            parcel.readInt(),
            BindType.valueOf(parcel.readString()!!),
            LoginScenario.CREATOR.createFromParcel(parcel),
        )
        override fun newArray(size: Int) = arrayOfNulls<LoginBindParams?>(size)
    }
}
