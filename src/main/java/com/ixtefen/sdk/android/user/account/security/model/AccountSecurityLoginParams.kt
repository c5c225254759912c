/*
 * Wraps a LoginParams so that a login is marked as an account swap. The wrapper is made Parcelable
 * by writing and reading only that inner LoginParams.
 */
package com.ixtefen.sdk.android.user.account.security.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.login.api.LoginScenario
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginScenarioCarrier
import com.ixtefen.sdk.android.login.model.WrappedLoginParams

class AccountSecurityLoginParams (override val loginParams: LoginParams): WrappedLoginParams(loginParams), LoginScenarioCarrier {

    constructor(platformType: Int) : this(LoginParams(platformType))

    /**
     * Fixed for every instance, whatever the wrapped params hold.
     */
    override val loginScenario: LoginScenario
        get() = LoginScenario.ACCOUNT_SWAP

    /**
     * Writes a single Parcelable, and createFromParcel must read exactly that back, so a field
     * added here needs a matching read there.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(loginParams, flags)
    }

    class Creator : Parcelable.Creator<AccountSecurityLoginParams> {
        /**
         * A null read from the parcel fails with a NullPointerException through !!. This class's
         * class loader is what readParcelable uses to load the LoginParams type.
         */
        override fun createFromParcel(`in`: Parcel): AccountSecurityLoginParams {
            return AccountSecurityLoginParams(
                `in`.readParcelable(AccountSecurityLoginParams::class.java.classLoader)!!
            )
        }

        override fun newArray(size: Int): Array<AccountSecurityLoginParams?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AccountSecurityLoginParams> = Creator()
    }

}
