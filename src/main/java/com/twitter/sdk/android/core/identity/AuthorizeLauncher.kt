/*
 * Common way to start an authorization screen from an activity.
 */
package com.twitter.sdk.android.core.identity

import android.app.Activity
import com.ixtefen.sdk.android.Result

internal fun interface AuthorizeLauncher {

    fun launch(activity: Activity): Result<String>
}
