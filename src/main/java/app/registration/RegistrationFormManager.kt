/*
 * Decides, for a region, whether to show a registration form dialog, and either shows it or
 * reports the form state at once. showRegistrationDialog checks a shared flag and connectivity. It
 * then fetches the game requirement and the user's verification info on the IO dispatcher and
 * resumes on the main thread. The dialog opens only when the user is not identified and either
 * forceShow is set or the user has not skipped. The companion flag dialogShowing is shared by
 * every instance: it is set after showing and cleared through resetState on dismissal.
 */
package app.registration

import android.app.Activity
import android.app.Dialog
import app.callback.Result2
import app.callback.ResultCallback
import app.webview.CustomTabsLauncher
import app.device.NetworkUtils
import com.ixtefen.sdk.android.executor.MSDKDispatchers as IoDispatchers
import app.lifecycle.lifecycleScope
import app.net.helpers.withMessage
import com.ixtefen.sdk.android.registration.form.api.GameRequirementResponse
import com.ixtefen.sdk.android.registration.form.api.UserVerificationInfoResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import msdk.ErrorCodes
import network.verification.UserVerificationService
import registration.RegistrationFormDialog
import registration.RegistrationFormCallback as RegistrationCallback
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class RegistrationFormManager(private val activity: Activity) : CoroutineScope by activity.lifecycleScope {

    private var dialog: Dialog? = null

    /**
     * A fetched result only counts as success when the form is required and has a non-empty web
     * URL. Otherwise it becomes UNSUPPORTED_OPERATION or SERVER_ERROR, so callers can use webUrl
     * without checking it again.
     */
    private suspend fun fetchRequirement(region: String): Result2<GameRequirementResponse> {
        val result = withContext(IoDispatchers.IO) {
            UserVerificationService.fetchGameRequirement(region)
        }

        if (result is Result2.Failure) {
            return result
        }

        val data = (result as Result2.Success).data

        if (!data.isRequired) {
            return Result2.Failure(
                ErrorCodes.UNSUPPORTED_OPERATION.withMessage("registration form is not required")
            )
        }

        if (data.webUrl.isEmpty()) {
            return Result2.Failure(ErrorCodes.SERVER_ERROR.withMessage("web url is empty"))
        }

        return result
    }

    /**
     * This runs both from dismissDialog and from the dialog's dismiss listener, so one dismissal
     * may clear the flag and the dialog twice.
     */
    private fun resetState() {
        dialogShowing.set(false)
        dialog = null
    }

    fun dismissDialog() {
        // Main.immediate runs the block at once when already on the main thread, which keeps every
        // access to dialog on the main thread.
        launch(Dispatchers.Main.immediate) {
            dialog?.dismiss()
            resetState()
        }
    }

    suspend fun fetchVerificationInfo(region: String): Result2<UserVerificationInfoResponse> {
        return withContext(IoDispatchers.IO) {
            UserVerificationService.fetchUserVerificationInfo(region)
        }
    }

    fun requestVerificationInfo(region: String, callback: ResultCallback) {
        launch(Dispatchers.Main.immediate) {
            val result = fetchVerificationInfo(region)

            // Success data is mapped through toStatusInfo before it reaches the callback, while
            // failures pass through unchanged.
            val publicResult: Result2<*> = when (result) {
                is Result2.Success -> {
                    val data = result.data.toStatusInfo()
                    Result2.Success(data)
                }

                is Result2.Failure -> result
            }

            callback.onResult(publicResult)
        }
    }

    fun showRegistrationDialog(
        region: String,
        locale: Locale,
        forceShow: Boolean,
        callback: RegistrationCallback,
    ) {
        // While a dialog is up, a new call returns here before any network work and never invokes
        // the callback.
        if (dialogShowing.get()) {
            return
        }

        if (!NetworkUtils.isConnected()) {
            callback.onResult(Result2.Failure(ErrorCodes.NETWORK_ERROR))
            return
        }

        launch(Dispatchers.Main.immediate) {
            val result = fetchRequirement(region)

            if (result is Result2.Failure) {
                callback.onResult(Result2.Failure(result.error))
                return@launch
            }

            val data = (result as Result2.Success)
                .data

            val verificationInfoResponse = fetchVerificationInfo(region)

            if (verificationInfoResponse is Result2.Failure) {
                callback.onResult(Result2.Failure(verificationInfoResponse.error))
                return@launch
            }

            val verificationInfo = (verificationInfoResponse as Result2.Success).data
            val hasSkipped = verificationInfo.hasSkipped

            // For example, forceShow false with hasSkipped true gives false, so no dialog appears
            // even for an unidentified user, while forceShow true overrides the skip.
            val isShowingDialog = forceShow || !hasSkipped

            if (!verificationInfo.hasIdentified && isShowingDialog) {
                // This checks the flag again because another call may have shown a dialog while
                // this one awaited the two fetches, and here too the callback is not invoked.
                if (dialogShowing.get()) {
                    // control concurrency, only if the request might pop a dialog
                    return@launch
                }

                if (!CustomTabsLauncher.isCustomTabsAvailable(activity)) {
                    callback.onResult(Result2.Failure(ErrorCodes.UNSUPPORTED_OPERATION))
                    return@launch
                }

                val customTab = RegistrationFormDialog(
                    activity,
                    region,
                    locale,
                    data,
                    verificationInfo,
                    callback,
                )

                // Clearing the flag on dismissal lets later calls show the form again before the
                // callback hears the dialog closed.
                customTab.setOnDismissListener {
                    resetState()
                    callback.onDialogClosed()
                }

                customTab.setOnShowListener {
                    callback.onDialogShown()
                }

                // The flag is set only after showSafely returns, and dialog holds whatever it
                // returns, which dismissDialog later dismisses.
                dialog = customTab.showSafely()
                dialogShowing.set(true)
            } else {
                // With no dialog to show, the form state is reported at once, as not displayed.
                callback.onResult(Result2.Success(data.toFormState(verificationInfo, hasWebInterface = false)))
            }
        }
    }

    companion object {
        /**
         * Lives in the companion object, so one flag is shared by all managers in the process, not
         * kept per activity.
         */
        private val dialogShowing = AtomicBoolean(false)
    }

}
