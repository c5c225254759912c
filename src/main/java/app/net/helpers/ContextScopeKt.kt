package app.net.helpers

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope as lifecycleOwnerScope
import app.lifecycle.getLifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope

/**
 * Gets a coroutine scope for this context:
 * - the lifecycle scope of a [LifecycleOwner]
 * - the scope tied to a plain [Activity]
 * - [GlobalScope] for any other context
 */
internal val Context.lifecycleScope: CoroutineScope
    get() = when (this) {
        is LifecycleOwner -> lifecycleOwnerScope
        is Activity -> getLifecycleScope(this)
        else -> GlobalScope
    }
