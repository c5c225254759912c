/*
 * Carries the user's verification details as Gson parses them, and every setter is private or
 * absent, so values come only from deserialization.
 */
package com.ixtefen.sdk.android.registration.form.api

import com.google.gson.annotations.SerializedName

open class BaseUserVerificationInfoResponse {

    /**
     * These private fields have no getters, and they reach the form page only when Gson serializes
     * this object inside RegistrationRequirement.
     */
    @SerializedName("is_guardian")
    private var isGuardian: Boolean = false

    @SerializedName("name")
    private var name: String = ""

    @SerializedName("mobile")
    private var mobile: String = ""

    @SerializedName("prefill_mobile")
    private var prefillMobile: String = ""

    @SerializedName("date_of_birth")
    private var dateOfBirth: String = ""

    /**
     * Null when the key is missing, so a missing value differs from false; toVerificationInfo
     * needs this and the three times below to be non-null.
     */
    @SerializedName("is_playable")
    var isPlayable: Boolean? = null
        private set

    @SerializedName("has_user_skipped")
    var hasSkipped: Boolean = false
        private set

    @SerializedName("has_user_identified")
    var hasIdentified: Boolean = false
        private set

    @SerializedName("next_open_time")
    var nextOpenTime: Long? = null
        private set

    @SerializedName("next_close_time")
    var nextCloseTime: Long? = null
        private set

    @SerializedName("server_time")
    var serverTime: Long? = null
        private set
}
