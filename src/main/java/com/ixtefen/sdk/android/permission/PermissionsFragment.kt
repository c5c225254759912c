/*
 * Runs a runtime permission request from a Fragment and returns the outcome as a list of
 * PermissionResult. request() builds the fragment, puts the PermissionRequest in its arguments,
 * keeps the callback in a field and attaches the fragment to the activity. onCreate reads the
 * request back and passes it to PermissionUtils. The answer arrives in onRequestPermissionsResult,
 * called either by the system or directly from onCreate. That method pairs names with grant codes,
 * invokes the callback and finishes the fragment.
 */
package com.ixtefen.sdk.android.permission

import android.app.Activity
import android.app.Fragment
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.ActivityResultCallback
import com.ixtefen.sdk.android.exts.addFragment
import com.ixtefen.sdk.android.exts.finish

class PermissionsFragment : Fragment() {

    /**
     * Held only in memory and set by request() before the fragment is added; when null, results
     * are dropped but the fragment still finishes.
     */
    private var callback: ActivityResultCallback<List<PermissionResult>>? = null

    @Deprecated("Deprecated in Java", ReplaceWith("super.onCreate(savedInstanceState)", "android.app.Fragment"))
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The typed getParcelable overload exists from API 33; below that the safe cast yields
        // null for a missing or wrong-typed extra, which leads to the empty-result branch.
        val permissionRequest = if (Build.VERSION.SDK_INT >= 33) {
            arguments?.getParcelable(EXTRA_PERMISSIONS, PermissionRequest::class.java)
        } else {
            arguments?.getParcelable<Parcelable>(EXTRA_PERMISSIONS) as? PermissionRequest
        }

        if (permissionRequest != null) {
            val results = PermissionUtils.requestPermissions(this, permissionRequest, REQUEST_PERMISSION_CODE)
            // Everything already granted: report right away instead of waiting for the system callback
            if (results.all { it.isGranted }) {
                onRequestPermissionsResult(
                    REQUEST_PERMISSION_CODE,
                    results.map { it.name }.toTypedArray(),
                    results.map { if (it.isGranted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }.toIntArray()
                )
            }
        } else {
            // With no request to run, an empty list is reported so the caller still gets exactly
            // one callback.
            onRequestPermissionsResult(REQUEST_PERMISSION_CODE, emptyArray(), intArrayOf())
        }
    }

    @Deprecated(
        "Deprecated in Java",
        ReplaceWith("super.onRequestPermissionsResult(requestCode, permissions, grantResults)", "android.app.Fragment")
    )
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Any other request code returns without calling back or finishing.
        if (requestCode != REQUEST_PERMISSION_CODE) return
        // Pairs names and codes by index, so grantResults must be at least as long as permissions;
        // [CAMERA] with [PERMISSION_DENIED] gives one denied result.
        val result = permissions.mapIndexed { i, permission ->
            PermissionResult(
                permission,
                grantResults[i]
            )
        }
        callback?.onActivityResult(result)
        finish()
    }

    companion object {
        private const val EXTRA_PERMISSIONS = "EXTRA_PERMISSIONS"
        private const val REQUEST_PERMISSION_CODE = 100

        fun request(
            activity: Activity,
            request: PermissionRequest,
            callback: ActivityResultCallback<List<PermissionResult>>
        ) {
            PermissionsFragment().apply {
                arguments = Bundle().apply { putParcelable(EXTRA_PERMISSIONS, request) }
                this.callback = callback
            }.also { fragment ->
                activity.addFragment(fragment)
            }
        }
    }
}
