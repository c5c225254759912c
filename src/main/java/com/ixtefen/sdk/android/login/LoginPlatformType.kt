package com.ixtefen.sdk.android.login

import androidx.annotation.IntDef

/**
 * The login platform ids the SDK takes (see [com.ixtefen.sdk.android.model.PlatformType]);
 * 17 is the username/password login.
 */
@IntDef(1, 3, 4, 5, 8, 11, 14, 17)
@Retention(AnnotationRetention.SOURCE)
annotation class LoginPlatformType
