/*
 * Holds the game's form requirement as Gson parses it from JSON, and turns it into requirement
 * info or, together with a user verification response, into a full form state.
 */
package com.ixtefen.sdk.android.registration.form.api

import com.google.gson.annotations.SerializedName
import requirement.FormState
import identity.IdentificationFormRequirement as RequirementInfo

open class BaseGameRequirementResponse {
    @SerializedName("is_form_required")
    var isRequired: Boolean = false
        private set

    @SerializedName("is_skippable")
    private var isSkippable: Boolean = false

    @SerializedName("game_min_age")
    private var gameMinimumAge: Int = 0

    @SerializedName("gov_min_age")
    private var govMinimumAge: Int = 0

    /**
     * Arguments are positional (required, game age, government age, skippable), so swapping the
     * two Int ages here would compile without error.
     */
    fun toRequirementInfo(): RequirementInfo = RequirementInfo(
        isRequired,
        gameMinimumAge,
        govMinimumAge,
        isSkippable
    )

    /**
     * Skip and identify flags come from the server response, not from this object, and
     * hasWebInterface is passed through as given.
     */
    fun toFormState(
        response: UserVerificationInfoResponse,
        hasWebInterface: Boolean,
    ) = FormState(
        requirement = toRequirementInfo(),
        hasUserSkipped = response.hasSkipped,
        hasUserIdentified = response.hasIdentified,
        hasWebInterface = hasWebInterface
    )
}
