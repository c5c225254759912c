package app.lifecycle

import android.app.Activity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope

/**
 * Every accessor goes through ownerOf, which may create and register a tracking owner on first
 * use.
 */
val Activity.lifecycle2 get() = lifecycleOwner.lifecycle

val Activity.lifecycleOwner get() = ActivityLifecycleTracker.ownerOf(this)

val Activity.lifecycleScope: CoroutineScope get() = lifecycleOwner.lifecycleScope

/** The function form of [lifecycleScope] that callers import. */
@JvmName("lifecycleScopeOf")
fun Activity.getLifecycleScope(): CoroutineScope = lifecycleScope
