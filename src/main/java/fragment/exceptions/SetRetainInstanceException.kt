package fragment.exceptions

import androidx.fragment.app.Fragment

/**
 * Reports an attempt to call [Fragment.setRetainInstance] on a [Fragment].
 */
class SetRetainInstanceException(fragment: Fragment) : RetainInstanceException(
    fragment, "Attempting to set retain instance for fragment $fragment"
)
