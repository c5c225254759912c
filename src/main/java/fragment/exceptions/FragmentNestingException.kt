package fragment.exceptions

import androidx.fragment.app.Fragment

/**
 * Reports a [Fragment] nested within the
 * view of a parent [Fragment]'s view without using
 * that parent's childFragmentManager
 */
class FragmentNestingException(
    fragment: Fragment,
    private val expectedParentFragment: Fragment,
    private val containerId: Int
) : FragmentException(
    fragment, "Attempting to nest fragment $fragment within the view of " +
            "parent fragment $expectedParentFragment via container with ID $containerId without " +
            "using parent's childFragmentManager"
)
