/*
 * Runs the same permission flow on an AndroidX Fragment, using the multiple-permissions result
 * contract. The launcher is created in a field initializer, so it exists before the fragment
 * reaches onCreate. Three kinds of result reach onActivityResult: the contract's own result, an
 * all-true map when everything is already granted, and an empty map when no request can be read.
 * onActivityResult broadcasts them and finishes.
 */
package com.ixtefen.sdk.android.ui

import android.os.Bundle
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ixtefen.sdk.android.exts.finish
import com.ixtefen.sdk.android.model.PermissionRequest
import com.ixtefen.sdk.android.model.PermissionResult
import com.ixtefen.sdk.android.utils.PermissionUtils
import com.ixtefen.sdk.android.utils.PermissionsRequester

class PermissionsSupportFragment : Fragment(),
    ActivityResultCallback<Map<String, @JvmSuppressWildcards Boolean>> {

  private val permissionLauncher: ActivityResultLauncher<Array<String>> =
      registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), this)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (savedInstanceState != null) {
      // restored from saved state: nothing to request
    } else {
      // invoke onActivityResult if all permissions were granted
      val getPermissionRequest: PermissionRequest? =
          PermissionsRequester.getPermissionRequest(arguments)
      if (getPermissionRequest !== null) {
        val requester = PermissionUtils
            .requestPermissions(
                requireActivity(), getPermissionRequest, launcher =
            permissionLauncher
            )
        if (requester.all { it.isGranted }) {
          // all already granted: report the result right away
          onActivityResult(getPermissionRequest.names.associateWith { true })
        }
      } else {
        // get permission request fail
        onActivityResult(mapOf())
      }
    }
  }

  /**
   * Each entry becomes a PermissionResult with a Boolean grant, where PermissionsFragment passes
   * the platform's int codes.
   */
  override fun onActivityResult(results: Map<String, @JvmSuppressWildcards Boolean>) {
    LocalBroadcastManager.getInstance(requireContext())
        .sendBroadcastSync(
            PermissionsRequester.permissionResultIntent(
                requireActivity(), results.map { PermissionResult(it.key, it.value) }
            )
        )
    finish()
  }
}
