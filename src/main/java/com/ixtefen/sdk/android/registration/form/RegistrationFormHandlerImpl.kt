/*
 * Handles registration and verification requests through a service-loaded provider. Once an
 * activity is attached, it loads game requirements on an IO dispatcher, and it gets verification
 * info and shows the registration dialog through a lazily built form manager. Results go back to
 * callbacks on the main thread. An age range passed to release answers the next dialog request in
 * place of the form. checkTimeLimit reports verification info and, while a playable session has a
 * close time ahead, schedules a timer that fetches the info again at that moment. Depending on
 * that fetch, the timer either restarts or reports the limit reached, and its state lives in the
 * companion so every provider instance and thread shares it.
 */
package com.ixtefen.sdk.android.registration.form

import agerange.IdentificationCallback as FormCallback
import agerange.AgeRangeCallback as TimeLimitCallback
import android.app.Activity
import app.callback.Result2 as Result
import identity.RegistrationFormInfo
import app.callback.ResultCallback
import com.ixtefen.sdk.android.executor.MSDKDispatchers as IoDispatchers
import app.device.ObserverHub
import app.lifecycle.getLifecycleScope
import registration.RegistrationFormCallback as DialogCallback
import app.registration.RegistrationFormManager
import handler.RegistrationFormHandler
import handler.RegistrationServiceProvider
import identity.AgeRange
import provider.ReleasableProvider
import app.timeout.TimeoutScheduler
import identity.AntiAddictionInfo as VerificationInfo
import com.google.auto.service.AutoService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import msdk.ErrorCodes
import msdk.RegionUtils.isRegion
import msdk.RegionUtils.region
import network.verification.UserVerificationService
import java.util.Locale

@AutoService(RegistrationServiceProvider::class)
class RegistrationFormHandlerImpl : RegistrationFormHandler, ReleasableProvider {

    private lateinit var activity: Activity

    /**
     * Built on first use from the activity attached at that moment; a later attachActivity does
     * not rebuild it, so the manager keeps the first activity.
     */
    private val service: RegistrationFormManager by lazy { RegistrationFormManager(activity) }


    override fun loadRequirement(region: String, callback: ResultCallback) {
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            val result = withContext(IoDispatchers.IO) {
                UserVerificationService.fetchGameRequirement(region = region)
            }
            // Only success payloads are converted to requirement info; a failure passes through
            // unchanged.
            val safeResult = when (result) {
                is Result.Success -> {
                    Result.Success(result.data.toRequirementInfo())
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
                            startCountdown(region, result.data as VerificationInfo, callback)
                        }
                        else -> {
                            // do nothing
                        }
                    }
                })
            }
    }

    override fun isSupportedRegion(region: String): Boolean {
        return region.isRegion("vn", "kr", "br", "cn")
    }

    override fun requestVerificationInfo(region: String, callback: ResultCallback) {
        service.requestVerificationInfo(region, callback)
    }

    override fun release(request: AgeRange) {
        // Overwrites any age range still waiting, so only the latest one answers the next
        // showRegistrationDialog.
        releasedAgeRange = request
    }

    override fun showRegistrationDialog(region: String, locale: Locale, closable: Boolean, callback: FormCallback) {
        // An age range handed in through release answers the next request in place of the form.
        releasedAgeRange?.let { ageRange ->
            releasedAgeRange = null
            callback.onAgeRangeResult(Result.Success(ageRange))
            return
        }
        // The manager gets region() upper-cased and the form callback adapted to the dialog
        // callback interface.
        service.showRegistrationDialog(
            region = region.region().uppercase(),
            locale,
            closable,
            callback = callback.wrapFormCallback()
        )
    }

    private suspend fun fetchVerificationInfo(region: String, callback: ResultCallback) {
        val result = service.fetchVerificationInfo(region)
        val safeResult = when (result) {
            is Result.Success -> {
                // A success whose data toVerificationInfo cannot convert becomes an
                // UNSUPPORTED_OPERATION failure, so a success handed on always carries non-null
                // info.
                when (val value = result.data.toVerificationInfo()) {
                    null -> Result.Failure(ErrorCodes.UNSUPPORTED_OPERATION)
                    else -> Result.Success(value)
                }
            }
            is Result.Failure -> {
                result
            }
        }
        // Delivers the result on main whichever thread ran the fetch, including the timer's
        // suspend block.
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

            override fun onResult(result: Result<RegistrationFormInfo>) {
                onFormResult(result = result)
            }
        }
    }

    /**
     * Active only when playable, the close time is positive and the server time is still before
     * it; e.g. serverTime 100 and nextCloseTime 160 is active, while 160 and 160 is not.
     */
    private fun VerificationInfo.isTimeLimitActive(): Boolean {
        if (!isPlayable) return false
        if (nextCloseTime <= 0) return false
        if (serverTime >= nextCloseTime) return false
        return true
    }

    private fun startCountdown(region: String, verificationInfo: VerificationInfo, callback: TimeLimitCallback): Boolean {
        // Cancels the old timer first, so a repeated checkTimeLimit or a restart replaces the old
        // timer rather than stacking it.
        countdownTimer?.cancel()
        if (verificationInfo.isTimeLimitActive()) {
            // The delay turns seconds to milliseconds, e.g. (160 - 100) * 1000 = 60000 ms. When it
            // fires, the info is fetched again: a failure reports the limit reached, and a success
            // restarts the countdown. If the new info is no longer active, startCountdown returns
            // false and the limit is reported too.
            countdownTimer = TimeoutScheduler().scheduleTimeout(
                timeoutMillis = (verificationInfo.nextCloseTime - verificationInfo.serverTime) * 1000,
                onTimeoutSuspend = {
                    fetchVerificationInfo(region, ResultCallback { result ->
                        when (result) {
                            is Result.Failure -> {
                                callback.onTimeLimitReached()
                            }
                            else -> {
                                // Any non-Failure result here is a Success, and
                                // fetchVerificationInfo only sends a success with converted,
                                // non-null info.
                                val info = (result as Result.Success).data as VerificationInfo
                                if (!startCountdown(region, info, callback)) {
                                    callback.onTimeLimitReached()
                                }
                            }
                        }
                    })
                }
            )
            // Only an active countdown registers the step listener; the false return lets the
            // timeout path report the limit reached.
            registerStepListener()
            return true
        }
        return false
    }

    private fun registerStepListener() {
        val observerHub = ObserverHub.instance
        // Removing before adding keeps a single registration however many countdowns start.
        observerHub.removeObserver(stepListener)
        observerHub.addObserver(stepListener)
    }

    companion object {
        // can be read/written from both main thread and timer thread
        @Volatile
        private var countdownTimer: TimeoutScheduler? = null

        /** Kept here: the service loader makes a new provider for each use. */
        @Volatile
        private var releasedAgeRange: AgeRange? = null

        /**
         * One lazily made instance, so removeObserver always gets the same object that was added
         * earlier.
         */
        private val stepListener by lazy {
            ObserverHub.Observer { step ->
                when (step) {
                    // step 2 cancels the running countdown
                    2 -> {
                        countdownTimer?.cancel()
                    }
                }
                // Every step, 2 or not, lets the hub continue to other observers.
                ObserverHub.ObserverResult.CONTINUE
            }
        }
    }
}
