package fragment.exceptions

import androidx.fragment.app.Fragment

/**
 * Reports an attempt to call [Fragment.getRetainInstance] on a [Fragment].
 */
class GetRetainInstanceException(fragment: Fragment) : RetainInstanceException(
    fragment,
    "Attempting to get retain instance for fragment $fragment"
)
