package fragment.exceptions

import androidx.fragment.app.Fragment

/**
 * Reports an attempt to call [Fragment.getTargetFragment] on a [Fragment].
 */
class GetTargetFragmentException(fragment: Fragment) : TargetFragmentException(
    fragment, "Attempting to get target fragment from fragment $fragment"
)
