package com.ixtefen.sdk.android.login.model

/**
 * 标识无grant授权登录
 */
interface ForceNoGrantLoginParams
