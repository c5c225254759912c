/*
 * Headless fragment that runs one permission request: launch stores the request in its arguments
 * and the callback in a field, onCreate asks PermissionHelper to check and request, and
 * onRequestPermissionsResult turns the arrays into PermissionResult objects, invokes the callback
 * and removes the fragment. Both paths use request code 100.
 */
package permission.request

import android.app.Activity
import android.app.Fragment
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.ActivityResultCallback
import app.callback.DebugHelper.AndroidVersion
import app.net.helpers.removeFragment
import app.net.helpers.watch

class PermissionFragment : Fragment() {
  private var resultCallback: ActivityResultCallback<List<PermissionResult>>? = null

  @Suppress("DEPRECATION")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val request = arguments?.let { args ->
      if (AndroidVersion.isAndroid13OrLater) {
        args.getParcelable("EXTRA_PERMISSIONS", PermissionRequest2::class.java)
      } else {
        args.getParcelable<Parcelable>("EXTRA_PERMISSIONS") as? PermissionRequest2
      }
    }

    // When every permission is already granted no system request is made, so the grant arrays are
    // built here (0 granted, -1 denied) and the handler is called directly; with no request in the
    // arguments, an empty result list is delivered.
    if (request != null) {
      val requestResults = PermissionHelper.requestPermissions(this, request, 100)
      // Denied permissions are reported later through onRequestPermissionsResult
      if (requestResults.any { !it.isGranted }) {
        return
      }

      val permissions = requestResults.map { it.name }.toTypedArray()
      val grantResults = requestResults.map { if (it.isGranted) 0 else -1 }.toIntArray()
      onRequestPermissionsResult(100, permissions, grantResults)
    } else {
      onRequestPermissionsResult(100, emptyArray(), IntArray(0))
    }
  }

  /**
   * Codes other than 100 are ignored; grantResults must be at least as long as permissions.
   */
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    if (requestCode != 100) {
      return
    }

    val results = permissions.mapIndexed { index, permission ->
      PermissionResult(permission, grantResults[index])
    }

    resultCallback?.onActivityResult(results)
    removeFragment()
  }

  companion object {
    fun launch(activity: Activity, request: PermissionRequest2, callback: ActivityResultCallback<List<PermissionResult>>) {
      val fragment = PermissionFragment()
      fragment.arguments = Bundle().apply {
        putParcelable("EXTRA_PERMISSIONS", request)
      }
      fragment.resultCallback = callback
      watch(activity, fragment)
    }
  }
}
