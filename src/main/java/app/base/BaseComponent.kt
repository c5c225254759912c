package app.base

import android.content.Context

/**
 * A part of the SDK that is set up once, at start.
 */
interface BaseComponent {
    fun create(context: Context)
}
