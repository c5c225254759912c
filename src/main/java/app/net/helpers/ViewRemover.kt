package app.net.helpers

import android.view.View
import android.view.ViewGroup

/** Takes a view off its parent; a view without a parent is left as it is. */
object ViewRemover {
    fun remove(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
