/*
 * Lets a type expose the login scenario it carries.
 */
package com.ixtefen.sdk.android.login.model

import com.ixtefen.sdk.android.login.api.LoginScenario

internal interface LoginScenarioCarrier {
    val loginScenario: LoginScenario
}
