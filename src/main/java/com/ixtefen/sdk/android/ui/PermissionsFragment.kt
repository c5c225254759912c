/*
 * Uses the framework Fragment to request the runtime permissions described in its arguments, then
 * reports the outcome in a synchronous local broadcast and calls finish. onCreate starts the
 * request only on a fresh creation, not on restore. If every permission is already granted, or no
 * request can be read, onCreate calls onRequestPermissionsResult itself. Otherwise that call comes
 * later from the system.
 */
package com.ixtefen.sdk.android.ui

import android.app.Fragment
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ixtefen.sdk.android.exts.finish
import com.ixtefen.sdk.android.model.PermissionRequest
import com.ixtefen.sdk.android.model.PermissionResult
import com.ixtefen.sdk.android.utils.PermissionUtils
import com.ixtefen.sdk.android.utils.PermissionsRequester

class PermissionsFragment : Fragment() {
  /**
   * The same fixed code is passed to the request and checked on the result, so results for any
   * other code are ignored.
   */
  private val requestCode = 100

  @Deprecated("Deprecated in Java", ReplaceWith("super.onCreate(savedInstanceState)", "android.app.Fragment"))
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    @Suppress("RedundantIf", "KotlinRedundantDiagnosticSuppress")
    if (savedInstanceState != null) {
      // restored from saved state: nothing to request
    } else {
      // request permissions only when this fragment is created
      val getPermissionRequest: PermissionRequest? =
          PermissionsRequester.getPermissionRequest(arguments)
      if (getPermissionRequest !== null) {
        // Each returned entry carries a name and an isGranted flag, which feed the synthetic
        // result below.
        val requester = PermissionUtils
            .requestPermissions(this, getPermissionRequest, requestCode)
        // An empty list also passes this check, and then an empty result is reported.
        if (requester.all { it.isGranted }) {
          // all already granted: report the result right away
          onRequestPermissionsResult(
              requestCode, requester.map { it.name }.toTypedArray(),
              requester.map { if (it.isGranted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }.toIntArray()
          )
        }
      } else {
        // get permission request fail
        onRequestPermissionsResult(requestCode, arrayOf(), intArrayOf())
      }
    }
  }

  @Deprecated("Deprecated in Java", ReplaceWith("super.onRequestPermissionsResult(requestCode, permissions, grantResults)", "android.app.Fragment"))
  override fun onRequestPermissionsResult(
      requestCode: Int,
      permissions: Array<String>,
      grantResults: IntArray
  ) {
    if (requestCode != this.requestCode) return
    // Permissions and grant codes are paired by index. For example, [CAMERA] with
    // [PERMISSION_GRANTED] gives one PermissionResult(CAMERA, PERMISSION_GRANTED).
    LocalBroadcastManager.getInstance(activity)
        .sendBroadcastSync(
            PermissionsRequester.permissionResultIntent(
                activity, permissions.mapIndexed { i, name ->
              PermissionResult(
                  name, grantResults[i]
              )
            }
            )
        )
    // The broadcast is synchronous, so its receivers have already run when finish is called.
    finish()
  }
}
