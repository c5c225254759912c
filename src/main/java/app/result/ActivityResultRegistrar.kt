/*
 * Names ActivityResultCallerCompat for this package; internal, so only this module sees it.
 */
package app.result

internal typealias ActivityResultRegistrar = com.ixtefen.sdk.android.activity.ActivityResultCallerCompat
