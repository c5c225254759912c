package com.ixtefen.sdk.android.registration.form

import agerange.FormCallback
import agerange.TimeLimitCallback
import android.app.Activity
import callback.Result
import app.callback.ResultCallback
import coroutine.IoDispatchers
import app.device.ObserverHub
import lifecycle.getLifecycleScope
import registration.DialogCallback
import app.registration.RegistrationFormManager
import handler.RegistrationFormHandler
import handler.RegistrationServiceProvider
import app.timeout.TimeoutScheduler
import model.VerificationInfo
import com.google.auto.service.AutoService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import msdk.ErrorCodes
import msdk.RegionUtils
import network.verification.UserVerificationService
import java.util.Locale

@AutoService(RegistrationServiceProvider::class)
class RegistrationFormHandlerImpl : RegistrationFormHandler {

    /**
     * Must be set through attachActivity before any other call. The lazy manager keeps whichever
     * activity is present on first use.
     */
    private lateinit var activity: Activity

    private val service: RegistrationFormManager by lazy { RegistrationFormManager(activity) }


    override fun loadRequirement(region: String, callback: ResultCallback) {
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            val result = withContext(IoDispatchers.context) {
                UserVerificationService.fetchGameRequirement(region = region)
            }
            val safeResult = when (result) {
                is Result.Success -> {
                    Result.Success(result.unwrap().toRequirementInfo())
                }
                is Result.Failure -> {
                    result
                }
            }
            callback.onResult(safeResult)
        }
    }


    override fun attachActivity(activity: Activity) {
        this.activity = activity
    }

    override fun checkTimeLimit(region: String, callback: TimeLimitCallback) {
        activity.getLifecycleScope()
            .launch(Dispatchers.Main.immediate) {
                fetchVerificationInfo(region, ResultCallback { result ->
                    callback.onResult(result)
                    when (result) {
                        is Result.Success -> {
                            startCountdown(region, result.unwrap(), callback)
                        }
                        else -> {
                            // do nothing
                        }
                    }
                })
            }
    }

    override fun isSupportedRegion(region: String): Boolean {
        return RegionUtils.matchesRegion(region, "vn", "kr", "br", "cn")
    }

    override fun requestVerificationInfo(region: String, callback: ResultCallback) {
        service.requestVerificationInfo(region, callback)
    }

    override fun showRegistrationDialog(region: String, locale: Locale, closable: Boolean, callback: FormCallback) {
        service.showRegistrationDialog(
            region = RegionUtils.countryOrDefault(region).uppercase(),
            locale,
            closable,
            callback = callback.wrapFormCallback()
        )
    }

    private suspend fun fetchVerificationInfo(region: String, callback: ResultCallback) {
        val result = service.fetchVerificationInfo(region)
        val safeResult = when (result) {
            is Result.Success -> {
                when (val value = result.unwrap().toVerificationInfo()) {
                    // Info that cannot be converted is reported as an unsupported operation.
                    null -> Result.Failure(ErrorCodes.UNSUPPORTED_OPERATION)
                    else -> Result.Success(value)
                }
            }
            is Result.Failure -> {
                result
            }
        }
        // The callback always runs on the main thread.
        withContext(Dispatchers.Main.immediate) {
            callback.onResult(safeResult)
        }
    }

    private fun FormCallback.wrapFormCallback(): DialogCallback {
        return object :
            DialogCallback {
            override fun onDialogShown() {
                onFormShown()
            }

            override fun onDialogClosed() {
                onFormClosed()
            }

            override fun onResult(result: Result<*>) {
                onFormResult(result = result)
            }
        }
    }

    /**
     * The limit is active only when limited, a positive close time is set, and the server clock
     * has not passed it.
     */
    private fun VerificationInfo.isTimeLimitActive(): Boolean {
        if (!isTimeLimited) return false
        if (nextCloseTime <= 0) return false
        if (serverTime >= nextCloseTime) return false
        return true
    }

    private fun startCountdown(region: String, verificationInfo: VerificationInfo, callback: TimeLimitCallback): Boolean {
        // The timer lives in the companion object, so it is shared by all instances. Cancelling it
        // first means repeated checks never leave two countdowns running.
        countdownTimer?.cancel()
        if (verificationInfo.isTimeLimitActive()) {
            // Server times are in seconds and the delay is in milliseconds, so close time 1060
            // minus server time 1000 gives 60000 ms.
            countdownTimer = TimeoutScheduler().scheduleTimeout(
                timeout = (verificationInfo.nextCloseTime - verificationInfo.serverTime) * 1000,
                task = {
                    fetchVerificationInfo(region, ResultCallback { result ->
                        when (result) {
                            is Result.Failure -> {
                                // A failed refetch is treated as the limit being reached.
                                callback.onTimeLimitReached()
                            }
                            else -> {
                                val info = (result as Result.Success).unwrap()
                                // When the countdown ends, fresh info is fetched. If that info
                                // shows no active limit, the limit has been reached; otherwise a
                                // new countdown is scheduled.
                                if (!startCountdown(region, info, callback)) {
                                    callback.onTimeLimitReached()
                                }
                            }
                        }
                    })
                }
            )
            registerStepListener()
            return true
        }
        return false
    }

    private fun registerStepListener() {
        val observerHub = ObserverHub.instance
        // Removing before adding keeps repeated countdowns from registering the same listener
        // twice.
        observerHub.removeObserver(stepListener)
        observerHub.addObserver(stepListener)
    }

    companion object {
        // can be read/written from both main thread and timer thread
        @Volatile
        private var countdownTimer: TimeoutScheduler? = null

        private val stepListener by lazy {
            ObserverHub.Observer { step ->
                when (step) {
                    // step 2 cancels the running countdown
                    2 -> {
                        countdownTimer?.cancel()
                    }
                }
                ObserverHub.ObserverResult.CONTINUE
            }
        }
    }
}
