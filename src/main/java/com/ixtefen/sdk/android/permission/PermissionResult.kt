/*
 * A Parcelable outcome for one permission: its name and whether it was granted.
 */
package com.ixtefen.sdk.android.permission

import android.content.pm.PackageManager
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PermissionResult(
    val name: String,
    val isGranted: Boolean
) : Parcelable {
    /**
     * Converts a platform result code; only PERMISSION_GRANTED gives true, and any other code
     * gives false.
     */
    constructor(name: String, @PermissionResultCode code: Int) : this(name, code == PackageManager.PERMISSION_GRANTED)
}
