package app.component

import android.content.Context
import app.callback.Predicate2

/**
 * Base interface for context-aware components
 */
interface ContextComponent : Predicate2 {

    /**
     * Initialize component with Android context
     * Called during component discovery and setup; no-op by default
     */
    fun initialize(context: Context) {
    }
}
