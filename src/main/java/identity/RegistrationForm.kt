package identity

/** The registration form's state as the game reads it. */
interface RegistrationForm {
    val isSkipped: Boolean
    val isIdentified: Boolean
    val isFormDisplayed: Boolean
    val requirement: IdentificationFormRequirement
}
