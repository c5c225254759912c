package com.ixtefen.sdk.android.utils

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ixtefen.sdk.android.exts.addFragment
import com.ixtefen.sdk.android.model.PermissionRequest
import com.ixtefen.sdk.android.model.PermissionResult
import com.ixtefen.sdk.android.ui.PermissionsFragment
import com.ixtefen.sdk.android.ui.PermissionsSupportFragment

/**
 * Utils class for requesting runtime permissions, which can be used in a SDK library without
 * requiring [androidx.activity.ComponentActivity].
 *
 * This class makes use of [PermissionsFragment], [PermissionsSupportFragment] and
 * [LocalBroadcastManager] to wrap the complexity on [ActivityCompat.requestPermissions]
 * into a single method for granting the corresponding [PermissionRequest] and getting back
 * the result as a list of [PermissionResult].
 */
internal object PermissionsRequester {
  /**
   * These keys are shared by buildArguments/getPermissionRequest (fragment arguments) and by the
   * result intent, so both sides must use the same constants.
   */
  private const val EXTRA_PERMISSIONS = "EXTRA_PERMISSIONS"
  private const val EXTRA_PERMISSIONS_RESULT = "EXTRA_PERMISSIONS_RESULT"

  /**
   * Helper function to construct [Intent] for broadcast permission result for [LocalBroadcastManager].
   */
  fun permissionResultIntent(activity: Activity, results: List<PermissionResult>) =
    Intent(activity.getAction())
      .putParcelableArrayListExtra(EXTRA_PERMISSIONS_RESULT, ArrayList(results))

  /**
   * Function to invoke permission request.
   *
   * @param activity activity.
   * @param request permission to be requested from user.
   * @param callback a function to invoke with the permission result.
   *
   * @return broadcast receiver which can be used to cancel the ongoing permission request if needed.
   */
  fun request(activity: Activity, request: PermissionRequest,
              callback: ActivityResultCallback<List<PermissionResult>>
  ): BroadcastReceiver {
    // The permission result is broadcast via LocalBroadcastManager and delivered to the
    // callback by RequestPermissionReceiver.
    val action = activity.getAction()
    // The receiver accepts only this action and unregisters itself after the first match, so the
    // callback runs at most once.
    val receiver = RequestPermissionReceiver(action, callback)

    // FragmentActivity gets the support fragment and other activities get the framework fragment.
    // Both read the request back through getPermissionRequest.
    if (activity is FragmentActivity) {
      val sf = PermissionsSupportFragment()
      sf.arguments = buildArguments(request)
      activity.addFragment(sf)
    } else {
      val f = PermissionsFragment()
      f.arguments = buildArguments(request)
      activity.addFragment(f)
    }

    // The action is the activity's qualified class name. Requests from activities of the same
    // class share it, and every registered receiver gets each matching broadcast.
    val intentFilter = IntentFilter(action)
    LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, intentFilter)

    // Passing this to cancelRequest only stops delivery. The fragment's request is left as it is.
    return receiver
  }

  private fun buildArguments(request: PermissionRequest): Bundle =
    Bundle().apply {
      putParcelable(EXTRA_PERMISSIONS, request)
    }

  /**
   * Cancel the ongoing permission request with the corresponding broadcast receiver.
   */
  fun cancelRequest(context: Context, broadcastReceiver: BroadcastReceiver) =
    LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver)

  /**
   * @param arguments bundle map containing permission request added as parcelable extra.
   * @return [PermissionRequest] if exists. null otherwise.
   */
  fun getPermissionRequest(arguments: Bundle?) =
    if (arguments != null) {
      // The typed getter exists from API 33. Earlier versions read untyped and use as?, so a value
      // of another type gives null instead of throwing.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        arguments.getParcelable(EXTRA_PERMISSIONS, PermissionRequest::class.java)
      } else {
        @Suppress("DEPRECATION")
        val parcelable = arguments.getParcelable<Parcelable>(EXTRA_PERMISSIONS)
        parcelable as? PermissionRequest
      }
    } else {
      null
    }

  /**
   * A missing extra yields an empty list, never null.
   */
  fun getPermissionsResult(intent: Intent): ArrayList<PermissionResult> =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      intent.getParcelableArrayListExtra(EXTRA_PERMISSIONS_RESULT, PermissionResult::class.java)
    } else {
      @Suppress("DEPRECATION")
      intent.getParcelableArrayListExtra<PermissionResult>(EXTRA_PERMISSIONS_RESULT)
    } ?: ArrayList()

  /**
   * Broadcast action of the activity, its qualified class name.
   */
  private fun Activity.getAction(): String = this::class.qualifiedName ?: ""
}
