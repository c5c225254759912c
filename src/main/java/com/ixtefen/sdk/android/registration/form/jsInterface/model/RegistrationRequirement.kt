/*
 * Pairs the game requirement with the user verification info so that Gson serializes them as one
 * object, under game_requirement and user_requirement, including their private fields.
 */
package com.ixtefen.sdk.android.registration.form.jsInterface.model

import com.ixtefen.sdk.android.registration.form.api.BaseGameRequirementResponse
import com.ixtefen.sdk.android.registration.form.api.BaseUserVerificationInfoResponse
import com.google.gson.annotations.SerializedName

class RegistrationRequirement(
    @SerializedName("game_requirement")
    private var gameRequirement: BaseGameRequirementResponse,

    @SerializedName("user_requirement")
    private var userVerificationInfo: BaseUserVerificationInfoResponse,
)
