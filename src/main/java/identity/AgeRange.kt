package identity

/** A verification status with an age range; a null bound means that side has none. */
data class AgeRange(
    val verificationStatus: Int,
    val ageLower: Int?,
    val ageUpper: Int?,
)
