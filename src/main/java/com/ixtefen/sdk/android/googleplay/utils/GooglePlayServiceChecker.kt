/*
 * Checks Google Play services availability through reflection, so the SDK works without a
 * compile-time dependency on it. At first use, init looks up GoogleApiAvailability and its
 * singleton. If found, every call goes through ActiveProxy; otherwise every call goes through
 * InActiveProxy. The ignoreReflectedError flag decides whether an absent library counts as success
 * or failure.
 */
package com.ixtefen.sdk.android.googleplay.utils

import android.content.Context
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.runCatchingErrorBlocking
import com.ixtefen.sdk.android.utils.ReflectUtils

internal object GooglePlayServiceChecker : GooglePlayServiceAvailability {

    private const val GOOGLE_API_AVAILABILITY_CLASS_NAME =
        "com.google.android.gms.common.GoogleApiAvailability"
    private const val GET_INSTANCE_METHOD_NAME = "getInstance"
    private const val IS_AVAILABLE_METHOD_NAME = "isGooglePlayServicesAvailable"

    private const val CONNECTION_RESULT_CLASS_NAME =
        "com.google.android.gms.common.ConnectionResult"
    private const val IS_SUCCESS_METHOD_NAME = "isSuccess"

    private val proxy: GooglePlayServiceAvailability

    init {
        val checker = runCatchingErrorBlocking<GooglePlayServiceAvailability> {
            val googleApiAvailabilityClazz = ReflectUtils.getClass(GOOGLE_API_AVAILABILITY_CLASS_NAME)
            val instance = ReflectUtils.callStaticMethod<Any>(googleApiAvailabilityClazz, GET_INSTANCE_METHOD_NAME)
            instance?.let { ActiveProxy(it) } ?: InActiveProxy()
        }

        // Any exception in the lookup, or a non-Success result, falls back to InActiveProxy.
        this.proxy = (checker as? Result.Success)?.data ?: InActiveProxy()
    }

    override fun getServiceState(ignoreReflectedError: Boolean): Result<String> {
        return proxy.getServiceState(ignoreReflectedError)
    }

    private class InActiveProxy : GooglePlayServiceAvailability {
        /**
         * A true flag treats missing classes as success, and false reports them as an unsupported
         * operation.
         */
        override fun getServiceState(ignoreReflectedError: Boolean) = if (ignoreReflectedError) {
            // it is possible to have no dependencies of google play service over module element.
             Result.SUCCESS
        } else {
            Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage("Class Not Found"))
        }
    }

    private class ActiveProxy(private val googleApiAvailabilityInstance: Any) : GooglePlayServiceAvailability {

        override fun getServiceState(ignoreReflectedError: Boolean): Result<String> {
            val result = runCatchingErrorBlocking {
                // The status code of isGooglePlayServicesAvailable is cast to Int?. A null status
                // skips the block, and the result falls back to InActiveProxy behaviour.
                val serviceAvailability = ReflectUtils.callMethod(
                    googleApiAvailabilityInstance,
                    methodName = IS_AVAILABLE_METHOD_NAME,
                    params = mapOf(Context::class.java to MSDK.application)
                ) as Int?

                serviceAvailability?.let {
                    val connectedResultClazz = ReflectUtils.getClass(CONNECTION_RESULT_CLASS_NAME)
                    // The code is wrapped in a ConnectionResult, so that its isSuccess decides the
                    // outcome rather than a comparison made here.
                    val googleAvailableConnectedResult = ReflectUtils.newInstance(connectedResultClazz, mapOf(Int::class.java to it))
                    ReflectUtils.callMethod(googleAvailableConnectedResult, methodName = IS_SUCCESS_METHOD_NAME) as Boolean?
                }
            }

            // True gives success and false gives failure. A null falls back to the flag-dependent
            // InActiveProxy answer. Any reflective exception gives failure whatever the flag is.
            return when (result) {
                is Result.Success -> result.data?.let { isSuccess ->
                    if (isSuccess) {
                        Result.SUCCESS
                    } else {
                        Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage("Google Play Service is unavailable"))
                    }
                } ?: InActiveProxy().getServiceState(ignoreReflectedError)

                else -> {
                    Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage("Google Play Service is unavailable"))
                }
            }
        }
    }

}
