package com.ixtefen.sdk.android.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Fragment
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.R
import com.ixtefen.sdk.android.model.PermissionRequest
import com.ixtefen.sdk.android.model.PermissionResult

/**
 * Permission utilities.
 */
internal object PermissionUtils {
  /**
   * Checks whether permission has been granted.
   * @param context context.
   * @param permissionName permission name.
   */
  fun checkPermissionGranted(
    context: Context,
    permissionName: String
  ) = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
    // Runtime permissions exist only from API 23, so the early return also means every request
    // below it finds nothing missing and never runs its request action.
    true // request permission is not supported for android version < 6.0, permission is always granted.
  } else {
    ContextCompat.checkSelfPermission(context, permissionName) ==
      PackageManager.PERMISSION_GRANTED
  }

  private fun shouldShowRationale(activity: Activity, permissionName: String) =
    ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionName)

  private fun showRationaleDialog(activity: Activity,
                                  rationaleRes: Int,
                                  requestAction: () -> Unit) {
    AlertDialog.Builder(activity)
      .setMessage(rationaleRes)
      .setPositiveButton(R.string.okay) { dialog, _ ->
        dialog.dismiss()
        // Permissions are requested only on OK. Closing the dialog another way requests nothing.
        requestAction()
      }.show()
  }

  /**
   * Builds one result per requested name from the grant state at call time. If any name is
   * missing, it runs requestAction, either directly or after the rationale dialog. The returned
   * list never holds the user's answer, which arrives through the request code, fragment or
   * launcher.
   */
  private fun requestPermissions(
    activity: Activity,
    request: PermissionRequest,
    requestAction: () -> Unit,
  ): List<PermissionResult> {
    var permissionGranted = true // whether all specified permissions are granted.
    val permissionsResult = request.names.map { permission ->
      val granted = checkPermissionGranted(activity, permission)
      if (!granted) {
        permissionGranted = false
      }
      PermissionResult(permission, granted)
    }

    // When every name is already granted, or names is empty, nothing is requested.
    if (!permissionGranted) {
      val rationaleRes = request.rationaleRes
      // A rationaleRes of 0 means no message. The dialog needs the config flag and the system
      // asking for a rationale on at least one name.
      if (rationaleRes != 0 &&
        MSDK.configs.enablePermissionRationaleDialog &&
        permissionsResult.any { shouldShowRationale(activity, it.name) }) {
        // Show alert dialog to explain the necessity of permission, then request permission.
        showRationaleDialog(activity, rationaleRes, requestAction)
      } else {
        requestAction()
      }
    }

    return permissionsResult
  }

  /**
   * Method to request permissions.
   *
   * @param activity the activity.
   * @param request permission request.
   * @param requestCode request code, used to differentiate requestPermission requests,
   * this code will be received in [Activity.onRequestPermissionsResult].
   */
  fun requestPermissions(activity: Activity,
                         request: PermissionRequest,
                         requestCode: Int = 0
  ) =
    requestPermissions(activity, request) {
      ActivityCompat.requestPermissions(
        activity,
        request.names,
        requestCode
      )
    }

  /**
   * Method to request permissions.
   *
   * @param fragment the fragment.
   * @param request permission request.
   * @param requestCode request code, used to differentiate requestPermission requests,
   * this code will be received in [Fragment.onRequestPermissionsResult].
   */
  fun requestPermissions(fragment: Fragment,
                         request: PermissionRequest,
                         requestCode: Int = 0
  ): List<PermissionResult> {
    val activity = fragment.activity
    return requestPermissions(activity, request) {
      // Fragment.requestPermissions is available from API 23 and sends the result to the
      // fragment's own callback.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        fragment.requestPermissions(request.names, requestCode)
      } else {
        ActivityCompat.requestPermissions(
          activity,
          request.names,
          requestCode
        )
      }
    }
  }

  /**
   * Method to request permissions.
   *
   * @param activity the activity.
   * @param request permission request.
   * @param launcher activity result launcher for permission request,
   * result will be received in [ActivityResultCallback].
   */
  fun requestPermissions(activity: Activity,
                         request: PermissionRequest,
                         launcher: ActivityResultLauncher<Array<String>>
  ) =
    requestPermissions(activity, request) {
      // The launcher gets a fresh array built from request.names.
      launcher.launch(request.names.toList().toTypedArray())
    }

  /**
   * @param context context.
   * @return true if READ_PHONE_STATE has been granted on os version below 10.
   * false otherwise.
   */
  fun checkReadPhoneStatePermission(context: Context): Boolean {
    // On Q and above this always reports false, whatever the grant state.
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      checkPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)
    } else {
      false
    }
  }

  /**
   * True means no runtime check is needed, so the caller skips checkSelfPermission.
   */
  private fun checkWriteExternalStorageCompat(isAppStorage: Boolean) =
    when {
      isAppStorage -> true // App path is internal storage, it should be accessible without permission.
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> true // WRITE_EXTERNAL_STORAGE is not checked for os version >= 11
      else -> false
    }

  /**
   * @param context context.
   * @param isAppStorage whether absolute path is in [Context.getFilesDir].
   * @return true if WRITE_EXTERNAL_STORAGE has been granted or is not required for current os
   * version. false otherwise.
   */
  fun checkWriteExternalStoragePermission(
    context: Context,
    isAppStorage: Boolean = true
  ): Boolean {
    return if (checkWriteExternalStorageCompat(isAppStorage)) {
      true
    } else {
      checkPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
  }

  /**
   * @param context context.
   * @param isAppStorage whether absolute path is in [Context.getFilesDir].
   * @return true if READ_EXTERNAL_STORAGE has been granted or is not required for the
   * given path. false otherwise.
   */
  fun checkReadExternalStoragePermission(
    context: Context,
    isAppStorage: Boolean = true
  ): Boolean {
    // Unlike the write check, there is no API cutoff. Only app storage skips the check.
    return if (isAppStorage) {
      true
    } else {
      checkPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
    }
  }
}
