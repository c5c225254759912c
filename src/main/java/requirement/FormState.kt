package requirement

import identity.IdentificationFormRequirement
import identity.RegistrationFormInfo

/** The registration form's outcome: the requirement, the user's skip and identification, and whether the web form was shown. */
class FormState(
    override val requirement: IdentificationFormRequirement,
    val hasUserSkipped: Boolean,
    val hasUserIdentified: Boolean,
    val hasWebInterface: Boolean,
) : RegistrationFormInfo {
    override val isSkipped: Boolean get() = hasUserSkipped
    override val isIdentified: Boolean get() = hasUserIdentified
    override val isFormDisplayed: Boolean get() = hasWebInterface
}
