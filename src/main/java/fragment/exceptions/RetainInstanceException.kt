package fragment.exceptions

import androidx.fragment.app.Fragment

/**
 * Base exception type for misuses of [Fragment.getRetainInstance] and
 * [Fragment.setRetainInstance].
 */
abstract class RetainInstanceException(fragment: Fragment, message: String?) :
    FragmentException(fragment, message)
