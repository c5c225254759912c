/*
 * Forwards a permission result broadcast to the callback when its action matches the requesting
 * activity's class name, unregistering itself first so later broadcasts for that action no longer
 * reach it.
 */
package com.ixtefen.sdk.android.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultCallback
import com.ixtefen.sdk.android.model.PermissionResult

internal class RequestPermissionReceiver(
  private val action: String,
  private val callback: ActivityResultCallback<List<PermissionResult>>
): BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    // A broadcast carrying any other action is ignored.
    if (intent.action != action) {
      return
    }

    PermissionsRequester.cancelRequest(context, this)

    callback.onActivityResult(PermissionsRequester.getPermissionsResult(intent))
  }
}
