package com.ixtefen.sdk.android.login.api

import android.os.Parcelable
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginScenarioCarrier
import kotlinx.parcelize.Parcelize

/**
 *  Indicate the current scenario of authorize
 */
@Parcelize
enum class LoginScenario(val value: String) : Parcelable {
    /**
     *  Normal usage
     */
    NORMAL("normal"),

    APP_PLATFORM_BIND("app_platform_bind"),

    ACCOUNT_SWAP("account_swap"),

    GUEST_SWAP("guest_swap");

    companion object {
        /**
         * Only params that implement LoginScenarioCarrier can choose a scenario; all other params
         * get NORMAL.
         */
        fun from(loginParams: LoginParams): LoginScenario {
            return if (loginParams is LoginScenarioCarrier) {
                loginParams.loginScenario
            } else {
                NORMAL
            }
        }
    }
}
