/*
 * A source-only lint annotation that limits an Int to PackageManager.PERMISSION_GRANTED or
 * PERMISSION_DENIED. It is dropped from compiled classes and only lets tooling flag other values
 * at the marked fields, parameters, locals and functions.
 */
package com.ixtefen.sdk.android.permission

import android.content.pm.PackageManager
import androidx.annotation.IntDef

@IntDef(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED)
@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.FIELD,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.PROPERTY_GETTER,
    AnnotationTarget.LOCAL_VARIABLE,
    AnnotationTarget.FUNCTION
)
annotation class PermissionResultCode
