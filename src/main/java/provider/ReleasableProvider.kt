package provider

import identity.AgeRange

/** A service that takes an age range handed to it in place of its own answer. */
interface ReleasableProvider {
    fun release(request: AgeRange)
}
