package fragment.exceptions

import androidx.fragment.app.Fragment

/**
 * Base exception type for misuses of the [Fragment] API.
 */
abstract class FragmentException(val fragment: Fragment, message: String?) :
    RuntimeException(message)
