/*
 * Declares an Android account authenticator for the guest login package that plugs into the
 * platform account framework. Every callback returns null except two: getAuthTokenLabel echoes the
 * token type back as its label, and getAccountRemovalAllowed defers to the base class. No state is
 * kept between calls.
 */
package com.ixtefen.sdk.android.login.guest

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.NetworkErrorException
import android.content.Context
import android.os.Bundle

/**
 * Receives only a Context, which is handed straight to the framework base class; the class itself
 * holds no fields.
 */
class AccountAuthenticator(context: Context) : AbstractAccountAuthenticator(context) {
    @Throws(NetworkErrorException::class)
    override fun addAccount(
        response: AccountAuthenticatorResponse,
        accountType: String,
        authTokenType: String,
        requiredFeatures: Array<out String>,
        options: Bundle
    ): Bundle? {
        // Returns null and builds no result Bundle; addAccount, confirmCredentials, getAuthToken,
        // updateCredentials, editProperties and hasFeatures all do the same.
        return null
    }

    @Throws(NetworkErrorException::class)
    override fun confirmCredentials(
        response: AccountAuthenticatorResponse,
        account: Account,
        options: Bundle
    ): Bundle? {
        return null
    }

    @Throws(NetworkErrorException::class)
    override fun getAuthToken(
        response: AccountAuthenticatorResponse,
        account: Account,
        authTokenType: String,
        options: Bundle?
    ): Bundle? {
        return null
    }

    /**
     * The label shown for a token type is the type string itself, so "guest" would be shown as
     * "guest".
     */
    override fun getAuthTokenLabel(authTokenType: String): String {
        return authTokenType
    }

    @Throws(NetworkErrorException::class)
    override fun updateCredentials(
        response: AccountAuthenticatorResponse,
        account: Account,
        authTokenType: String,
        options: Bundle
    ): Bundle? {
        return null
    }

    override fun editProperties(
        response: AccountAuthenticatorResponse,
        accountType: String
    ): Bundle? {
        return null
    }

    @Throws(NetworkErrorException::class)
    override fun hasFeatures(
        response: AccountAuthenticatorResponse,
        account: Account,
        features: Array<out String>
    ): Bundle? {
        return null
    }

    @Throws(NetworkErrorException::class)
    override fun getAccountRemovalAllowed(
        response: AccountAuthenticatorResponse,
        account: Account
    ): Bundle {
        // Removal rules are left entirely to the base class, which allows removal.
        return super.getAccountRemovalAllowed(response, account)
    }
}
