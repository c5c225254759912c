package com.ixtefen.sdk.android.login.handler

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams

/**
 * A class that handles the authorization process of a login request.
 *
 */
public abstract class LoginAuthHandler {

    /**
     * Parameters of the current login request.
     */
    public var loginParams: LoginParams? = null

    /**
     * Callback for returning the [AuthToken] for this current login session.
     */
    public var callback: Callback<AuthToken>? = null

    /**
     * Custom hook invoked to start the authorization for the given [loginParams].
     */
    public abstract fun authorize(loginParams: LoginParams)

    /**
     * Custom hook invoked when a activity restoration for a recreated activity has completed.
     */
    public open fun onRestoreSavedInstanceState() {
        // Optional
    }

    /**
     * Custom hook for destroying the instance of this handler.
     */
    public open fun onDestroy() {
        // Optional
    }

}
