package fragment.exceptions

import androidx.fragment.app.Fragment

/**
 * Base exception type for misuses of [Fragment.getTargetFragment].
 */
abstract class TargetFragmentException(fragment: Fragment, message: String?) :
    FragmentException(fragment, message)
