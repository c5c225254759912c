/*
 * A Parcelable set of permission names to request, plus an optional rationale string resource,
 * where 0 means no rationale.
 */
package com.ixtefen.sdk.android.permission

import android.os.Parcelable
import androidx.annotation.StringRes
import kotlinx.parcelize.Parcelize

@Parcelize
class PermissionRequest(val names: Array<String>, @StringRes val rationaleRes: Int = 0) :
    Parcelable
