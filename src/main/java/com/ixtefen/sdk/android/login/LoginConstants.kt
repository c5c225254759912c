/*
 * Redirect URL and result keys for the login flow.
 */
package com.ixtefen.sdk.android.login

import com.ixtefen.sdk.android.utils.MetaDataProvider

internal object LoginConstants {

    /**
     * Computed once, when the object is first used, from the app id in metadata.
     */
    val REDIRECT_URL = "gop${MetaDataProvider.getAppId()}://auth/"

    const val EXTRA_LOGIN_PARAMS_KEY = "EXTRA_LOGIN_PARAMS_KEY"
    const val RESULT_ERROR = "RESULT_ERROR"
    const val RESULT_TOKEN_KEY = "RESULT_TOKEN_KEY"

}
