package handler

import agerange.AgeRangeCallback
import app.callback.ResultCallback

/** A service that also answers the requirement, the play-time limit and the verification info. */
interface RegistrationFormHandler : RegistrationServiceProvider {
    fun loadRequirement(region: String, callback: ResultCallback)

    fun checkTimeLimit(region: String, callback: AgeRangeCallback)

    fun requestVerificationInfo(region: String, callback: ResultCallback)
}
