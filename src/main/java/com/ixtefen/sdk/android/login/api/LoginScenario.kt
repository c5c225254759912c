/*
 * Names the authorization scenario of a login and lets it be passed in a Parcel; from takes the
 * scenario carried by the login params and falls back to NORMAL.
 */
package com.ixtefen.sdk.android.login.api

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginScenarioCarrier

/**
 *  Indicate the current scenario of authorize
 */
enum class LoginScenario(val value: String) : Parcelable {
    /**
     *  Normal usage
     */
    NORMAL("normal"),

    APP_PLATFORM_BIND("app_platform_bind"),

    ACCOUNT_SWAP("account_swap"),

    GUEST_SWAP("guest_swap");

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The constant name is written, not value, so parcels depend on the names staying
        // unchanged.
        out.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LoginScenario> {
            // Reading expects a non-null name: a null string throws, and an unknown name fails in
            // valueOf.
            override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<LoginScenario>(size)
        }

        fun from(loginParams: LoginParams): LoginScenario {
            return if (loginParams is LoginScenarioCarrier) {
                loginParams.loginScenario
            } else {
                NORMAL
            }
        }
    }
}
