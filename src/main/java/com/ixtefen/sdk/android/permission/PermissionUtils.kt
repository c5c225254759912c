package com.ixtefen.sdk.android.permission

import android.app.Activity
import android.app.AlertDialog
import android.app.Fragment
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.R

object PermissionUtils {

    /**
     * Check if a specific permission is granted.
     *
     * @param context The Android context to perform checks
     * @param permissionName Permission name such as Manifest.permission.CAMERA
     * @return true on permission granted
     */
    fun checkPermissionGranted(context: Context, permissionName: String): Boolean {
        // Below API 23, permissions are granted at install time, so there is no runtime check.
        return if (Build.VERSION.SDK_INT < 23) true else {
            ContextCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Determine whether you should show UI with rationale for requesting permissions.
     *
     * @param permissionNames Permission names to check for rationale
     * @return true if rationale must be shown
     */
    private fun shouldShowRationale(
        activity: Activity,
        permissionNames: Array<out String>
    ): Boolean {
        // Returns true as soon as any one name needs a rationale. An empty array gives false.
        return permissionNames.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
    }

    private fun showRationaleDialog(@StringRes rationaleRes: Int, activity: Activity, requestAction: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage(rationaleRes)
            .setPositiveButton(R.string.okay) { dialog, _ ->
                dialog.dismiss()
                // The request runs only from the OK button, so cancelling the dialog skips the
                // request entirely.
                requestAction()
            }.show()
    }

    /**
     * Request permission with rationale using a callback for the actual permission request.
     * This method should only be called from the public API functions.
     *
     * @param activity The activity context
     * @param request PermissionRequest containing the names and rationale message
     * @param requestAction Callback to execute the actual permission request
     * @return List of [PermissionResult] with request results
     */
    private fun requestPermissions(
        activity: Activity,
        request: PermissionRequest,
        requestAction: () -> Unit
    ): List<PermissionResult> {
        // These results reflect the state before any request. The returned list is not updated
        // after the user answers, because the request itself is asynchronous.
        val permissionResults = request.names.map { name ->
            PermissionResult(
                name = name,
                isGranted = checkPermissionGranted(activity, name)
            )
        }

        val needPermissions = permissionResults.any { !it.isGranted }

        // The dialog needs all of these: a missing permission, a non-zero resource, the config
        // flag on, and the system asking for a rationale.
        if (needPermissions && request.rationaleRes != 0 && MSDK.configs.enablePermissionRationaleDialog
            && shouldShowRationale(activity, permissionResults.map { it.name }.toTypedArray())
        ) {
            showRationaleDialog(request.rationaleRes, activity, requestAction)
        } else if (needPermissions) {
            requestAction()
        }

        return permissionResults
    }

    /**
     * Request permissions from an activity.
     *
     * @param activity Activity to request permission from
     * @param request PermissionRequest containing the names and rationale message
     * @param requestCode Request code that used to identify this request on [Activity#onRequestPermissionsResult]
     * @see [PermissionResult]
     * @return List of [PermissionResult] with request results
     */
    fun requestPermissions(
        activity: Activity,
        request: PermissionRequest,
        requestCode: Int = 0
    ): List<PermissionResult> {
        return requestPermissions(activity, request) {
            ActivityCompat.requestPermissions(activity, request.names, requestCode)
        }
    }

    /**
     * Request permissions from a fragment.
     *
     * @param fragment Fragment to request permission from
     * @param request PermissionRequest containing the names and rationale message
     * @param requestCode Request code that used to identify this request on [Activity#onRequestPermissionsResult]
     * @see [PermissionResult]
     * @return List of [PermissionResult] with request results
     */
    fun requestPermissions(
        fragment: Fragment,
        request: PermissionRequest,
        requestCode: Int = 0
    ): List<PermissionResult> {
        // Throws NullPointerException if the fragment is not attached to an activity.
        val activity = fragment.activity!!
        return requestPermissions(activity, request) {
            // Fragment.requestPermissions exists only from API 23. Older versions go through the
            // activity, so results arrive at the activity instead.
            if (Build.VERSION.SDK_INT >= 23) {
                fragment.requestPermissions(request.names, requestCode)
            } else {
                ActivityCompat.requestPermissions(activity, request.names, requestCode)
            }
        }
    }

    /**
     * Request permissions from a AppCompatActivity with ActivityResultLauncher.
     *
     * @param activity Activity to check permission from
     * @param request PermissionRequest containing the names and rationale message
     * @param launcher ActivityResultLauncher that matches a ActivityResultContract to handle the actual permission request
     * @see [com.ixtefen.sdk.android.MSDK]
     * @see [PermissionUtils.requestPermissions]
     * @return List of [PermissionResult] with request results
     */
    fun requestPermissions(
        activity: Activity,
        request: PermissionRequest,
        launcher: ActivityResultLauncher<Array<String>>
    ): List<PermissionResult> {
        return requestPermissions(activity, request) {
            // The launcher receives a copy of the names array, not the request's own array.
            launcher.launch(request.names.toList().toTypedArray())
        }
    }

    /*
      Special APIs for specific permissions
     */

    /**
     * Check if [Manifest.permission.READ_PHONE_STATE] permission is granted.
     *
     * @param context The Android context to perform checks
     * @return true if the permission is granted. If runtime is Android Q or later,
     * return false regardless permission is declared or not.
     */
    fun checkReadPhoneStatePermission(context: Context): Boolean {
        // From API 29 this always returns false without checking the permission.
        return if (Build.VERSION.SDK_INT < 29) {
            checkPermissionGranted(context, android.Manifest.permission.READ_PHONE_STATE)
        } else false
    }

    /**
     * Apply the same permission check flow to all [Manifest.permission.WRITE_EXTERNAL_STORAGE]
     */
    private fun checkWriteExternalStorageCompat(isAppStorage: Boolean): Boolean {
        // App-specific storage needs no permission on any version.
        if (isAppStorage) return true
        /*
          Scoped storage was introduced in Android 10 (API level 29). If your app targets
          Android 10 and the `android:requestLegacyExternalStorage` attribute is set to
          `true`, access to shared storage behaves as it did in earlier versions.
        */
        return Build.VERSION.SDK_INT >= 30
    }

    fun checkWriteExternalStoragePermission(context: Context, isAppStorage: Boolean = true): Boolean {
        // For example, on API 29 with isAppStorage = false, this falls through to the runtime
        // check.
        if (checkWriteExternalStorageCompat(isAppStorage)) return true
        return checkPermissionGranted(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    fun checkReadExternalStoragePermission(context: Context, isAppStorage: Boolean = true): Boolean {
        // Unlike writes, reads have no API-level shortcut, so shared-storage reads always check
        // the permission.
        if (isAppStorage) return true
        return checkPermissionGranted(context, android.Manifest.permission.READ_EXTERNAL_STORAGE)
    }

}
