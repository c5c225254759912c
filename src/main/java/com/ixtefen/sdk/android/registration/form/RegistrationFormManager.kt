/*
 * Opens a web registration form for the logged-in account once network, token and two server
 * checks pass. openForm runs its quick guards on the caller's thread, then launches on the main
 * thread, where the game requirement and then the user requirement are fetched on an IO
 * dispatcher. Each fetch reports its own failure to the callback and returns null, which ends the
 * coroutine. A user who has skipped or identified gets a success result with no UI; anyone else
 * gets the dialog. A companion flag shared by every instance blocks a second dialog until
 * onDismiss clears it.
 */
package com.ixtefen.sdk.android.registration.form

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.getLifecycleScope
import com.ixtefen.sdk.android.login.api.LoginError
import com.ixtefen.sdk.android.login.getActiveToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.registration.form.api.GameRequirementResponse
import com.ixtefen.sdk.android.registration.form.api.RegistrationFormApi
import com.ixtefen.sdk.android.registration.form.api.UserRequirementResponse
import com.ixtefen.sdk.android.registration.form.model.RegistrationFormResult
import com.ixtefen.sdk.android.registration.form.ui.RegistrationFormWebDialog
import com.ixtefen.sdk.android.utils.LocaleUtils
import com.ixtefen.sdk.android.utils.NetworkUtils
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Coroutines from openForm and closeForm run in the scope returned by
 * activity.getLifecycleScope(), through delegation.
 */
class RegistrationFormManager(
    internal val activity: Activity
) : CoroutineScope by activity.getLifecycleScope() {

    companion object {
        /**
         * Lives in the companion, so one flag covers all managers in the process; it is true from
         * when a dialog is shown until onDismiss runs.
         */
        internal val isDialogShowing = AtomicBoolean(false)
    }

    /**
     * Open registration form.
     *
     */
    fun openForm(callback: Callback<RegistrationFormResult>) {
        // An empty region makes openForm use the device country.
        openForm("", LocaleUtils.getDefaultLocale(), callback)
    }

    /**
     * Open registration form.
     *
     * @param region The account's region
     */
    fun openForm(region: String, callback: Callback<RegistrationFormResult>) {
        openForm(region, LocaleUtils.getDefaultLocale(), callback)
    }

    /**
     * Open registration form.
     *
     * @param region The account's region; the device country is used when empty
     * @param locale The locale for format region code
     */
    fun openForm(region: String, locale: Locale, callback: Callback<RegistrationFormResult>) {
        // While a form is showing, the call returns without invoking the callback, so the caller
        // gets no result at all.
        if (isDialogShowing.get()) return
        if (!NetworkUtils.isNetworkConnected()) {
            val error = CommonError.NETWORK_EXCEPTION.withCauseMessage(null)
            callback.onResult(Result.Failure(error))
            return
        }
        // The network and token checks run before launch, so these failures reach the callback
        // synchronously on the caller's thread.
        val accessToken = getActiveToken()?.accessToken
        if (accessToken.isNullOrEmpty()) {
            val error = LoginError.INVALID_TOKEN.withCauseMessage(null)
            callback.onResult(Result.Failure(error))
            return
        }
        // Main.immediate runs the block at once when already on the main thread, up to the first
        // suspending fetch.
        launch(Dispatchers.Main.immediate) {
            // An empty region falls back to the device country, and is then uppercased whatever the
            // language, e.g. "sg" becomes "SG".
            val safeRegion = region.ifEmpty { LocaleUtils.getDefaultDeviceCountry() }
            val formattedRegion = safeRegion.uppercase(Locale.ROOT)
            // Get game requirement
            val gameRequirementResponse = fetchGameRequirement(
                region = formattedRegion, callback = callback
            ) ?: return@launch
            // Get user requirement
            val userRequirementResponse = fetchUserRequirement(
                token = accessToken,
                region = formattedRegion,
                callback = callback,
            ) ?: return@launch

            // Return the result directly if user has skipped or identified, otherwise show the registration form
            val hasSkipped = userRequirementResponse.hasSkipped
            // Either flag ends the flow without UI; isPreset is always false on this path.
            val hasIdentified = userRequirementResponse.hasIdentified
            if (hasSkipped || hasIdentified) {
                val result = Result.Success(
                    data = RegistrationFormResult(
                        requirement = gameRequirementResponse,
                        hasSkipped = hasSkipped,
                        hasIdentified = hasIdentified,
                        isPreset = false
                    )
                )
                callback.onResult(result)
                return@launch
            }

            // Checked again because another openForm call may have shown a dialog while this one
            // was suspended in the fetches.
            if (isDialogShowing.get()) {
                return@launch
            }
            // show registration form
            val _dialog = RegistrationFormWebDialog(
                dActivity = activity,
                region = region,
                dLocale = locale,
                requirementResponse = gameRequirementResponse,
                userResponse = userRequirementResponse,
                callback = callback
            ).apply {
                // Dismissal by the user also clears the shared flag, so openForm works again
                // afterwards.
                setOnDismissListener { onDismiss() }
            }
            dialog = _dialog
            _dialog.showSafely()
            // The flag is set only after showSafely returns, and only for the dialog path.
            isDialogShowing.set(true)
        }
    }

    /**
     * Dismiss the registration form dialog if it is shown.
     */
    fun closeForm() {
        launch(Dispatchers.Main.immediate) {
            dialog?.dismiss()
            // Called directly as well as through the dismiss listener; setting false twice is
            // harmless, and the flag is cleared even when no dialog exists.
            onDismiss()
        }
    }

    /**
     * Holds the last dialog shown by this instance; onDismiss does not clear it.
     */
    private var dialog: RegistrationFormWebDialog? = null

    /**
     * Get game requirement setting and validate
     */
    private suspend fun fetchGameRequirement(
        region: String,
        callback: Callback<RegistrationFormResult>,
    ): GameRequirementResponse? {
        val requirementResult =
            withContext(MSDKDispatchers.IO) { RegistrationFormApi.getGameRequirement(region) }
        // A failure is passed on with withCauseMessage(null), and null tells openForm to stop.
        if (requirementResult is Result.Failure) {
            val error = requirementResult.error.withCauseMessage(null)
            val result = Result.Failure<RegistrationFormResult>(error)
            callback.onResult(result)
            return null
        }
        val gameRequirementResponse =
            (requirementResult as Result.Success<GameRequirementResponse>).data
        // A not-required game fails with UNSUPPORTED_OPERATION before the URL is checked, so an
        // empty URL only matters when the form is required.
        if (!gameRequirementResponse.isRequired) {
            val error =
                CommonError.UNSUPPORTED_OPERATION.withCauseMessage("registration form is not required")
            val result = Result.Failure<RegistrationFormResult>(error)
            callback.onResult(result)
            return null
        }
        // A required game with an empty webUrl is reported as SERVER_ERROR, because the dialog
        // would have nothing to load.
        if (gameRequirementResponse.webUrl.isEmpty()) {
            val error = CommonError.SERVER_ERROR.withCauseMessage("web url is empty")
            val result = Result.Failure<RegistrationFormResult>(error)
            callback.onResult(result)
            return null
        }
        return gameRequirementResponse
    }

    /**
     * Get user requirement status
     */
    private suspend fun fetchUserRequirement(
        token: String,
        region: String,
        callback: Callback<RegistrationFormResult>,
    ): UserRequirementResponse? {
        // Runs only after the game requirement passes, so a game that does not require the form
        // never triggers this request.
        val requirementResult = withContext(MSDKDispatchers.IO) {
            RegistrationFormApi.getUserRequirement(region, token)
        }
        if (requirementResult is Result.Failure) {
            val error = requirementResult.error.withCauseMessage(null)
            val result = Result.Failure<RegistrationFormResult>(error)
            callback.onResult(result)
            return null
        }
        requirementResult as Result.Success<UserRequirementResponse>
        return requirementResult.data
    }

    /**
     * Callback from [RegistrationFormWebDialog]
     */
    internal fun onDismiss() {
        // Only the shared flag is reset; the dialog reference stays as it is.
        isDialogShowing.set(false)
    }
}
