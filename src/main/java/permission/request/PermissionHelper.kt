/*
 * Checks and requests runtime permissions: requestPermissions collects the current grant state of
 * each name, then, if any is denied, either asks the system at once or first shows a rationale
 * dialog whose OK button asks. The returned list reflects the state before any request; the
 * outcome arrives later through the fragment's onRequestPermissionsResult.
 */
package permission.request

import android.app.Activity
import android.app.AlertDialog
import android.app.Fragment
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.callback.DebugHelper.AndroidVersion
import app.callback.SdkCore
import com.ixtefen.sdk.android.R

object PermissionHelper {
  /**
   * With the default legacy = true this returns true without checking anything.
   */
  fun hasReadStorage(context: Context, legacy: Boolean = true): Boolean =
    legacy || isPermissionGranted(context, "android.permission.READ_EXTERNAL_STORAGE")

  /**
   * Below Marshmallow permissions are granted at install time, so true is returned.
   */
  fun isPermissionGranted(context: Context, permissionName: String): Boolean {
    if (!AndroidVersion.isAtLeastMarshmallow) {
      return true
    }
    return ContextCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED
  }

  /**
   * Always false on Android 10 and later, regardless of the grant.
   */
  fun hasPhoneState(context: Context): Boolean =
    if (AndroidVersion.isAndroid10OrLater) false
    else isPermissionGranted(context, "android.permission.READ_PHONE_STATE")

  /**
   * True when legacy is set or, with legacy false, on Android 11 and later; only otherwise is the
   * grant checked.
   */
  fun hasWriteStorage(context: Context, legacy: Boolean = true): Boolean =
    if (isStorageGranted(legacy)) true
    else isPermissionGranted(context, "android.permission.WRITE_EXTERNAL_STORAGE")

  private fun isStorageGranted(legacy: Boolean): Boolean {
    if (legacy) {
      return true
    }

    return AndroidVersion.isAndroid11OrLater
  }

  fun requestPermissions(fragment: Fragment, request: PermissionRequest2, requestCode: Int): List<PermissionResult> {
    // The fragment must be attached to an activity, or this throws.
    val activity = fragment.activity!!
    return checkAndRequest(activity, request) {
      requestFromFragment(fragment, request, requestCode, activity)
    }
  }

  private fun checkAndRequest(activity: Activity, request: PermissionRequest2, requestCallback: () -> Unit): List<PermissionResult> {
    var hasPermission = true
    val results = request.names.map { permission ->
      PermissionResult(permission, isPermissionGranted(activity, permission)).also {
        if (!it.isGranted) {
          hasPermission = false
        }
      }
    }

    // The request's int value is the message shown in the rationale dialog; 0 means no dialog
    if (!hasPermission &&
      request.requestCode != 0 &&
      SdkCore.configs.isLogEnabled &&
      results.isNotEmpty() &&
      results.any { shouldShowRationale(activity, it.name) }
    ) {
      // The system request waits until OK is pressed; without that press no request is made.
      showRationaleDialog(activity, request.requestCode, requestCallback)
    } else if (!hasPermission) {
      requestCallback()
    }

    return results
  }

  private fun requestFromFragment(fragment: Fragment, request: PermissionRequest2, requestCode: Int, activity: Activity) {
    // On Marshmallow and later the fragment makes the request, so the result is delivered to the
    // fragment's own onRequestPermissionsResult.
    if (AndroidVersion.isAtLeastMarshmallow) {
      fragment.requestPermissions(request.names, requestCode)
    } else {
      ActivityCompat.requestPermissions(activity, request.names, requestCode)
    }
  }

  private fun shouldShowRationale(activity: Activity, permission: String): Boolean =
    ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)

  private fun showRationaleDialog(activity: Activity, message: Int, requestCallback: () -> Unit) {
    AlertDialog.Builder(activity)
      .setMessage(message)
      .setPositiveButton(R.string.okay) { dialog, which ->
        onRationaleConfirmed(requestCallback, dialog, which)
      }
      .show()
  }

  private fun onRationaleConfirmed(requestCallback: () -> Unit, dialog: DialogInterface, which: Int) {
    dialog.dismiss()
    requestCallback()
  }
}
