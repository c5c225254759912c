package app.registration

import android.app.Activity
import android.app.Dialog
import app.callback.ResultCallback
import app.customtabs.CustomTabSupport
import app.device.NetworkUtils
import app.dispatchers.IoDispatchers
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
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class RegistrationFormManager(private val activity: Activity) : CoroutineScope by activity.lifecycleScope {

    private var dialog: Dialog? = null

    private suspend fun fetchRequirement(region: String): app.callback.Result<GameRequirementResponse> {
        val result = withContext(IoDispatchers.default) {
            UserVerificationService.fetchGameRequirement(region)
        }

        if (result is app.callback.Result.Failure) {
            return result
        }

        val data = (result as app.callback.Result.Success).data

        // A form that is not required is reported as a failure, not as an empty success.
        if (!data.isRequired) {
            return app.callback.Result.Failure(
                ErrorCodes.UNSUPPORTED_OPERATION withMessage "registration form is not required"
            )
        }

        if (data.webUrl.isEmpty()) {
            return app.callback.Result.Failure(ErrorCodes.SERVER_ERROR withMessage "web url is empty")
        }

        return result
    }

    private fun resetState() {
        dialogShowing.set(false)
        dialog = null
    }

    fun dismissDialog() {
        // Main.immediate runs the body at once when already on the main thread.
        launch(Dispatchers.Main.immediate) {
            dialog?.dismiss()
            resetState()
        }
    }

    suspend fun fetchVerificationInfo(region: String): app.callback.Result<UserVerificationInfoResponse> {
        return withContext(IoDispatchers.default) {
            UserVerificationService.fetchUserVerificationInfo(region)
        }
    }

    fun requestVerificationInfo(region: String, callback: ResultCallback<app.callback.Result<*>>) {
        launch(Dispatchers.Main.immediate) {
            val result = fetchVerificationInfo(region)

            val publicResult: app.callback.Result<*> = when (result) {
                is app.callback.Result.Success -> {
                    val data = result.data.toStatusInfo()
                    app.callback.Result.Success(data)
                }

                is app.callback.Result.Failure -> result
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
        // Returns without invoking the callback, so the caller gets no result for this call.
        if (dialogShowing.get()) {
            return
        }

        if (!NetworkUtils.instance.isConnected()) {
            callback.onResult(app.callback.Result.Failure(ErrorCodes.NETWORK_ERROR))
            return
        }

        launch(Dispatchers.Main.immediate) {
            val result = fetchRequirement(region)

            if (result is app.callback.Result.Failure) {
                callback.onResult(app.callback.Result.Failure(result.error))
                return@launch
            }

            val data = (result as app.callback.Result.Success)
                .data

            val verificationInfoResponse = fetchVerificationInfo(region)

            if (verificationInfoResponse is app.callback.Result.Failure) {
                callback.onResult(app.callback.Result.Failure(verificationInfoResponse.error))
                return@launch
            }

            val verificationInfo = (verificationInfoResponse as app.callback.Result.Success).data
            val hasSkipped = verificationInfo.hasSkipped

            // forceShow overrides an earlier skip; an identified user never gets the dialog either
            // way.
            val isShowingDialog = forceShow || !hasSkipped

            if (!verificationInfo.hasIdentified && isShowingDialog) {
                // The check above ran before the two suspending fetches, and another call may have
                // opened a dialog meanwhile, so the flag is read again here.
                if (dialogShowing.get()) {
                    // control concurrency, only if the request might pop a dialog
                    return@launch
                }

                if (!CustomTabSupport.instance.isSupported()) {
                    callback.onResult(app.callback.Result.Failure(ErrorCodes.UNSUPPORTED_OPERATION))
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

                // Clearing the flag on dismiss lets a later call open the dialog again.
                customTab.setOnDismissListener {
                    resetState()
                    callback.onDialogClosed()
                }

                customTab.setOnShowListener {
                    callback.onDialogShown()
                }

                dialog = customTab.showSafely()
                // Nothing suspends between the re-check and this set, and both run on the main
                // dispatcher, so two calls cannot both get past it.
                dialogShowing.set(true)
            } else {
                // With no dialog to show, the form state is reported at once, with skipped always
                // false.
                callback.onResult(app.callback.Result.Success(data.toFormState(verificationInfo, skipped = false)))
            }
        }
    }

    companion object {
        /**
         * Held in the companion object, so every manager instance in the process shares one flag
         * and only one registration dialog can be open at a time.
         */
        private val dialogShowing = AtomicBoolean(false)
    }

}
