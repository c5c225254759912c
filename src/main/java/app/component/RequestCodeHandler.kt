package app.component

import android.content.Context

/**
 * Base class for request code-based handlers
 *
 * Simplifies implementation of ContextComponent by handling the
 * common case where a component only responds to integer request codes.
 *
 * Features used:
 * - Default initialize() implementation
 * - Proper equals() and hashCode() for sets/maps
 */
abstract class RequestCodeHandler : ContextComponent {

    /**
     * Request codes this component handles
     * Override this to specify your request codes
     */
    abstract val requestCodes: IntArray

    /**
     * Default test implementation checks if requestCode matches our request codes
     * Override if you need custom logic
     */
    override fun test(requestCode: Int): Boolean {
        // With an empty array no request code matches, so the component is never selected.
        return requestCodes.contains(requestCode)
    }

    /**
     * Default initialize implementation is a no-op
     * Override if you need lifecycle setup
     */
    override fun initialize(context: Context) {
    }

    /**
     * Equals based on class and request codes
     */
    override fun equals(other: Any?): Boolean {
        if (other !is RequestCodeHandler) return false
        // Requires the exact same class, so a subclass with identical codes is not equal. Arrays
        // compare by content and order: [1, 2] equals [1, 2] but not [2, 1].
        return javaClass == other.javaClass &&
                requestCodes.contentEquals(other.requestCodes)
    }

    /**
     * HashCode based on class and request codes
     */
    override fun hashCode(): Int {
        // Built from the same two inputs as equals, so equal handlers hash alike.
        return 31 * javaClass.hashCode() + requestCodes.contentHashCode()
    }
}
