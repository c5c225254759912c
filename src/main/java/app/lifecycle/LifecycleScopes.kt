@file:JvmName("LifecycleScopes")

package app.lifecycle

import android.app.Activity
import kotlinx.coroutines.CoroutineScope

/** The activity's lifecycle scope, under the name the security and parental-control callers use. */
fun Activity.getLifecycleScope(): CoroutineScope = lifecycleScope
