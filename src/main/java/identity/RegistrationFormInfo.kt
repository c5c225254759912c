package identity

/** The registration form's outcome, under the name the form's callback gives it. */
interface RegistrationFormInfo : RegistrationForm
