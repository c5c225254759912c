/*
 * Extends the user verification response with a status and an age group, and converts it into two
 * identity models: a playability record, built only when all four timing fields arrived, and a
 * status record.
 */
package com.ixtefen.sdk.android.registration.form.api

import com.google.gson.annotations.SerializedName
import identity.VerificationInfo as StatusInfo
import identity.AntiAddictionInfo as VerificationInfo

class UserVerificationInfoResponse : BaseUserVerificationInfoResponse() {
    @SerializedName("verification_status")
    private var verificationStatus: String = ""

    @SerializedName("age_group")
    private var ageGroup: String = ""

    /**
     * The only way to change the status after parsing.
     */
    fun setVerificationStatus(verificationStatus: String) {
        this.verificationStatus = verificationStatus
    }

    fun toVerificationInfo(): VerificationInfo? {
        // The properties are copied to locals because mutable properties cannot be smart-cast
        // after a null check.
        val isPlayable = isPlayable
        val nextOpenTime = nextOpenTime
        val nextCloseTime = nextCloseTime
        val serverTime = serverTime

        // For example, if serverTime is missing, the result is null even when isPlayable is true.
        return if (isPlayable != null && nextOpenTime != null && nextCloseTime != null && serverTime != null) {
            VerificationInfo(
                isPlayable,
                nextOpenTime,
                nextCloseTime,
                serverTime
            )
        } else {
            null
        }
    }

    fun toStatusInfo(): StatusInfo {
        return StatusInfo(
            verificationStatus,
            ageGroup
        )
    }
}
