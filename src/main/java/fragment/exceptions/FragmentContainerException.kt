package fragment.exceptions

import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Reports an attempt to add a [Fragment] to a [ViewGroup]
 * using the `<fragment>` tag.
 */
class FragmentContainerException(
    fragment: Fragment,
    private val container: ViewGroup?
) : FragmentException(
    fragment, "Attempting to use <fragment> tag to add fragment $fragment to " +
            "container $container"
)
