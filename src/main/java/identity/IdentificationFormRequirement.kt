package identity

/** The game's registration requirement as the server states it (the form's requirement info). */
data class IdentificationFormRequirement(
    val isRequired: Boolean,
    val gameMinimumAge: Int,
    val govMinimumAge: Int,
    val isSkippable: Boolean,
)
