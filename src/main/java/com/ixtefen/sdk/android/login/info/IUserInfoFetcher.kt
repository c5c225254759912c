/*
 * Declares an internal contract that returns user info and an integer point balance through
 * callbacks rather than return values.
 */
package com.ixtefen.sdk.android.login.info

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.login.model.UserInfo

internal interface IUserInfoFetcher {
    fun getUserInfo(callback: Callback<UserInfo>)
    fun getPointBalance(callback: Callback<Int>)
}
