/*
 * Gives the bind type of bind login params, null for any others.
 */
@file:JvmName("LoginBindParamsKt")

package com.ixtefen.sdk.android.login.model

import com.ixtefen.sdk.android.bind.model.BindType

internal val LoginParams.bindType: BindType?
    get() = (this as? LoginBindParams)?.bindType
