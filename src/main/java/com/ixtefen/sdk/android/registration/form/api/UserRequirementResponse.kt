/*
 * Adds guardian status and the user's name, mobile and birth date to the user requirement flags;
 * absent strings stay empty.
 */
package com.ixtefen.sdk.android.registration.form.api

import com.google.gson.annotations.SerializedName

class UserRequirementResponse : BaseUserRequirement() {

    @SerializedName("is_guardian")
    var isGuardian: Boolean = false

    @SerializedName("name")
    var name: String = ""

    @SerializedName("mobile")
    var mobile: String = ""

    @SerializedName("date_of_birth")
    var dateOfBirth: String = ""
}
