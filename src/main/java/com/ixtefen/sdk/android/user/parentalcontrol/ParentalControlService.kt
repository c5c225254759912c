/*
 * Runs the parental-control phone-number operations: requesting an OTP, verifying it, binding or
 * updating a number, unbinding it, and reading the bound number's info. Each public method
 * launches a coroutine in the activity's lifecycle scope and builds a chain of Result steps: input
 * checks, then obtainActiveToken, then a ParentalControlAPI call with the token's access token.
 * The first Failure is passed through every later step unchanged. The final response goes through
 * checkResultCode, which turns a non-success result code into an OTPError or CommonError failure
 * before the callback receives it on the main dispatcher.
 */
package com.ixtefen.sdk.android.user.parentalcontrol

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.requireNotEmpty
import com.ixtefen.sdk.android.exts.withCauseMessage
import app.lifecycle.getLifecycleScope
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.HandleErrorResponse
import com.ixtefen.sdk.android.login.model.LegacyResultCodeResponse
import com.ixtefen.sdk.android.login.obtainActiveToken
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.otp.OTPError
import com.ixtefen.sdk.android.user.parentalcontrol.api.MobileNumInfoResponse
import com.ixtefen.sdk.android.user.parentalcontrol.api.ParentalControlAPI
import com.ixtefen.sdk.android.user.parentalcontrol.model.GetMobileNumInfoResult
import com.ixtefen.sdk.android.utils.LocaleUtils
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A single interface that contains service/business methods
 */
object ParentalControlService {

    /**
     * Requests an OTP for the given number; on success the callback receives Result.SUCCESS,
     * otherwise the first failure from validation, token lookup or the server.
     */
    fun getOTP(
        activity: Activity,
        region: String,
        mobileNum: String,
        callback: Callback<String>
    ) {
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            // An empty region falls back to the device country, so the region check below fails
            // only when that fallback is empty too.
            val regionString = region.ifEmpty { LocaleUtils.getDefaultDeviceCountry() }
            // Typed as Result<*> because each step yields a different payload (validated string,
            // AuthToken, API response); every later when forwards a Failure untouched, so the
            // remaining steps are skipped.
            var result: Result<*> = regionString.requireNotEmpty("region cannot be empty")
            result = when (result) {
                is Result.Success -> mobileNum.requireNotEmpty("mobileNum cannot be empty")
                is Result.Failure -> result
            }
            result = when (result) {
                is Result.Success -> obtainActiveToken()
                is Result.Failure -> result
            }
            result = when (result) {
                is Result.Success -> {
                    // A Success can reach this branch only from obtainActiveToken, so its data is
                    // the AuthToken.
                    val authToken = result.data as AuthToken
                    // The region is uppercased with Locale.ROOT, so "us" becomes "US" whatever the
                    // device locale is; a Turkish locale, for example, would otherwise change how
                    // "i" is uppercased.
                    ParentalControlAPI.getOTPAsync(
                        accessToken = authToken.accessToken,
                        region = regionString.uppercase(Locale.ROOT),
                        mobileNum = mobileNum,
                    )
                }

                is Result.Failure -> result
            }

            // The value is either an earlier Failure, whose payload type does not matter, or the
            // API response, so the cast only matters for the Success case.
            @Suppress("UNCHECKED_CAST")
            val checkedResult = (result as Result<LegacyResultCodeResponse>).checkResultCode()

            // The coroutine was started on Main.immediate, so the callback runs on the main
            // thread.
            callback.onResult(checkedResult)
        }
    }

    /**
     * Checks an OTP code for the number; otpCode is validated before mobileNum, so when both are
     * empty the error names otpCode.
     */
    fun verifyOTP(
        activity: Activity,
        mobileNum: String,
        otpCode: String,
        callback: Callback<String>,
    ) {
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {

            var result: Result<*> = otpCode.requireNotEmpty("otpCode cannot be empty")
            result = when (result) {
                is Result.Success -> mobileNum.requireNotEmpty("mobileNum cannot be empty")
                is Result.Failure -> result
            }
            result = when (result) {
                is Result.Success -> obtainActiveToken()
                is Result.Failure -> result
            }
            result = when (result) {
                is Result.Success -> {
                    val authToken = result.data as AuthToken
                    // The network call runs on the SDK's IO dispatcher, and the coroutine resumes
                    // on main before the result is checked.
                    withContext(MSDKDispatchers.IO) {
                        ParentalControlAPI.verifyOTP(
                            accessToken = authToken.accessToken,
                            mobileNum = mobileNum,
                            otpCode = otpCode,
                        )
                    }
                }

                is Result.Failure -> result
            }

            @Suppress("UNCHECKED_CAST")
            val checkedResult = (result as Result<LegacyResultCodeResponse>).checkResultCode()

            callback.onResult(checkedResult)
        }
    }

    /**
     * Same pipeline as verifyOTP, but calls the bind-or-update endpoint; a successful result code
     * yields Result.SUCCESS.
     */
    fun bindOrUpdateMobileNum(
        activity: Activity,
        mobileNum: String,
        otpCode: String,
        callback: Callback<String>,
    ) {
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            var result: Result<*> = otpCode.requireNotEmpty("otpCode cannot be empty")
            result = when (result) {
                is Result.Success -> mobileNum.requireNotEmpty("mobileNum cannot be empty")
                is Result.Failure -> result
            }
            result = when (result) {
                is Result.Success -> obtainActiveToken()
                is Result.Failure -> result
            }
            result = when (result) {
                is Result.Success -> {
                    val authToken = result.data as AuthToken
                    withContext(MSDKDispatchers.IO) {
                        ParentalControlAPI.bindOrUpdateMobileNum(
                            accessToken = authToken.accessToken,
                            mobileNum = mobileNum,
                            otpCode = otpCode,
                        )
                    }
                }

                is Result.Failure -> result
            }

            @Suppress("UNCHECKED_CAST")
            val checkedResult = (result as Result<LegacyResultCodeResponse>).checkResultCode()

            callback.onResult(checkedResult)
        }
    }

    /**
     * Same pipeline as bindOrUpdateMobileNum, aimed at the unbind endpoint.
     */
    fun unBindMobileNum(
        activity: Activity,
        mobileNum: String,
        otpCode: String,
        callback: Callback<String>,
    ) {
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            var result: Result<*> = otpCode.requireNotEmpty("otpCode cannot be empty")
            result = when (result) {
                is Result.Success -> mobileNum.requireNotEmpty("mobileNum cannot be empty")
                is Result.Failure -> result
            }
            result = when (result) {
                is Result.Success -> obtainActiveToken()
                is Result.Failure -> result
            }
            result = when (result) {
                is Result.Success -> {
                    val authToken = result.data as AuthToken
                    withContext(MSDKDispatchers.IO) {
                        ParentalControlAPI.unBindMobileNum(
                            accessToken = authToken.accessToken,
                            mobileNum = mobileNum,
                            otpCode = otpCode,
                        )
                    }
                }

                is Result.Failure -> result
            }

            @Suppress("UNCHECKED_CAST")
            val checkedResult = (result as Result<LegacyResultCodeResponse>).checkResultCode()

            callback.onResult(checkedResult)
        }
    }

    /**
     * Unlike the other methods, the whole coroutine runs on IO and switches to Main only to
     * deliver the result.
     */
    fun retrieveMobileNumInfo(activity: Activity, callback: Callback<GetMobileNumInfoResult>) {
        activity.getLifecycleScope().launch(MSDKDispatchers.IO) {
            var result: Result<*> = obtainActiveToken()
            result = when (result) {
                is Result.Success -> {
                    val authToken = result.data as AuthToken
                    ParentalControlAPI.retrieveMobileNumInfo(
                        accessToken = authToken.accessToken,
                    )
                }

                is Result.Failure -> result
            }

            // On a successful result code, the response's number and lastUpdateTime are copied
            // into the public GetMobileNumInfoResult.
            @Suppress("UNCHECKED_CAST")
            val infoResult = (result as Result<MobileNumInfoResponse>).checkResultCode { value ->
                Result.Success(GetMobileNumInfoResult(value.number, value.lastUpdateTime))
            }

            // Switching to Main here keeps callback delivery on the main thread, as in the other
            // methods.
            withContext(Dispatchers.Main) {
                callback.onResult(infoResult)
            }
        }
    }

    /**
     * Used by endpoints whose success carries no payload: any successful response becomes the
     * Result.SUCCESS constant.
     */
    internal fun <T> Result<out T>.checkResultCode(): Result<String> where T : LegacyResultCodeResponse =
        checkResultCode { Result.SUCCESS }

    /**
     * A Success with a success result code is passed to the converter, a Success with an error
     * code becomes a Failure, and an incoming Failure is returned as it is.
     */
    internal fun <T, R> Result<out T>.checkResultCode(succeedResponseConverter: (T) -> Result<out R>): Result<R>  where T : LegacyResultCodeResponse =
        when (this) {
            is Result.Success -> {
                if (data.isSuccessResponse()) {
                    succeedResponseConverter(data)
                } else {
                    // A non-success response is read as HandleErrorResponse so that its error
                    // field can be mapped.
                    val response = data as HandleErrorResponse
                    // Known OTP error codes map to OTPError; when mapError returns null, the
                    // result is CommonError.SERVER_ERROR carrying the raw error as its cause
                    // message.
                    val legacyError = OTPError.mapError(response.error) ?: CommonError.SERVER_ERROR.withCauseMessage(response.error)
                    Result.Failure(legacyError)
                }
            }

            is Result.Failure -> {
                // A Failure holds no T payload, so reusing the same instance as Result<R> is sound
                // under type erasure.
                @Suppress("UNCHECKED_CAST")
                (this as Result<R>)
            }
        }
}
