package identity

/** A player's verification status ("VERIFIED_SUCCESS", "VERIFYING", …) and age group. */
data class VerificationInfo(
    val status: String,
    val ageGroup: String,
)
