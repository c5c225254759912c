/*
 * Wraps fragment removal, activity launches and back handling for both AndroidX and platform
 * fragments, returning quietly instead of throwing when the fragment is not added or the intent is
 * rejected.
 */
package com.ixtefen.sdk.android.exts

import android.content.Intent

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

import com.ixtefen.sdk.android.utils.PackageManagerUtils

internal fun Fragment.finish() {
    if (!isAdded) return
    // commitAllowingStateLoss lets the removal run even after the host has saved its state, where
    // commit would throw.
    parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
}

internal fun android.app.Fragment.finish() {
    if (!isAdded) return
    fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
}

internal fun Fragment.startActivitySafely(intent: Intent): Boolean {
    if (!PackageManagerUtils.isIntentValid(intent)) return false

    startActivity(intent)
    return true
}

internal fun android.app.Fragment.startActivitySafely(intent: Intent): Boolean {
    if (!PackageManagerUtils.isIntentValid(intent)) return false

    startActivity(intent)
    return true
}

internal fun android.app.Fragment.startActivityForResultSafely(
    intent: Intent,
    requestCode: Int
): Boolean {
    if (!PackageManagerUtils.isIntentValid(intent)) return false

    startActivityForResult(intent, requestCode)
    return true
}

internal fun Fragment.onBackPressed(block: (OnBackPressedCallback) -> Unit) {
    val activity = requireActivity()
    activity.onBackPressed {
        block(this)
        // Disabling the callback before re-dispatching lets the back press reach the next handler
        // instead of re-entering this one, so the block runs only once.
        isEnabled = false
        activity.onBackPressed()
    }
}
