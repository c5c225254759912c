package com.ixtefen.sdk.android.user.account.security

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.login.listener.OnLoginListener
import com.ixtefen.sdk.android.user.account.security.model.Credential
import com.ixtefen.sdk.android.user.account.security.model.OTPRecipient
import com.ixtefen.sdk.android.user.account.security.model.SecurityVerifierBindInfo
import com.ixtefen.sdk.android.user.account.security.model.SwapTokenInfo
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * A class used to verify the current account, such as  upgrading the security level of an existing account
 */
object AccountSecurityVerifierManager {

    /**
     * Get the current binding status.
     * This is an asynchronous API call, the result will be empty if a failure occurs.
     * @param activity  The reference of the current activity
     * @param callback  A callback in the specific type of a SecurityVerifierBindInfo object.
     */
    @JvmStatic
    fun getBindInfo(activity: Activity, callback: Callback<SecurityVerifierBindInfo>) =
        SecurityVerifier.getBindInfo(activity, callback)

    /**
     * Get the security registration OTP for binding, this is a asynchronous API call
     * @param activity  The reference of the current activity
     * @param region The region that belongs to the phone.
     * @param locale The language that OTP will be in, must any one value of Locale.getAvailableLocales()
     * @param recipient The phone number to receive the OTP
     * @param callback  Result type will be NONE if the request was successfully sent to server and will be in specific failure type otherwise.
     *                  When result type is NONE, please start OTPVerificationActivity if you have set up OTP verification on your front-end UI.
     */
    @JvmStatic
    @JvmOverloads
    fun getBindAccountOTP(
        activity: Activity,
        region: String = "",
        locale: Locale,
        recipient: OTPRecipient,
        callback: Callback<String>
    ) {
        // JvmStatic lets Java call these as static methods on the object. JvmOverloads adds a Java
        // overload without region, which then passes an empty string. Kotlin callers who skip
        // region must name the arguments after it.
        SecurityVerifier.getBindAccountOTP(activity, region, locale, recipient, callback)
    }

    /**
     * Verify the OTP binding and obtain a temporary token. This is a asynchronous API call, the result will be empty if a failure occurs.
     * @param activity  The reference of the current activity
     * @param otp       The OTP received
     * @param recipient The recipient information, phone number in the API.
     * @param callback  The result will be a String token that indicates the current account is successfully verified and this token used for call any other APIs.
     *                  Or it will be in specific failure type.
     *                  when there is a phone rebinding in the progress, it may not be verified immediately and wait for a background process.
     *                  You can query the verification process by ``AccountSecurityVerifierManager.getBindInfo`` and identity token will be returned.
     */
    @JvmStatic
    fun verifyBindAccountOTP(
        activity: Activity, otp: String, recipient: OTPRecipient, callback: Callback<String>
    ) {
        // The OTP and recipient are passed on unchecked. This facade adds no validation, threading
        // or state of its own.
        SecurityVerifier.verifyBindAccountOTP(activity, otp, recipient, callback)
    }

    /**
     * Create a register request to bind a mobile or email
     * This is an asynchronous API call, the result will be in the specific failure type if it fails and will be NONE otherwise.
     * @param activity  The reference of the current activity
     * @param recipient  The new recipient information, mobile number to register in the API
     * @param secondaryPassword The secondary password for binding
     * @param callback  Result type will be NONE if the request was successfully sent to server and will be in specific failure type otherwise.
     */
    @JvmStatic
    fun createBindRequest(
        activity:  Activity,
        recipient: OTPRecipient,
        secondaryPassword: String,
        callback: Callback<String>
    ) {
        // The secondary password is forwarded as given. An empty value is not rejected at this
        // layer.
        SecurityVerifier.createBindRequest(
            activity, recipient, secondaryPassword, callback
        )
    }

    /**
     * Create a register request to rebind a mobile or email
     * This is an asynchronous API call, the result will be in the specific failure type if it fails and will be NONE otherwise.
     * @param activity  The reference of the current activity
     * @param recipient  The recipient information, phone number in the API.
     * @param callback  Result type will be NONE if the request was successfully sent to server and will be in specific failure type otherwise.
     */
    @JvmStatic
    fun createRebindRequest(
        activity: Activity,
        recipient: OTPRecipient,
        callback: Callback<String>
    ) {
        // Unlike createBindRequest, a rebind takes no secondary password. Only the new recipient
        // is sent.
        SecurityVerifier.createRebindRequest(
            activity, recipient, callback
        )
    }

    /**
     * Create a unbind request
     * @param activity  The reference of the current activity
     * @param callback  Result type will be NONE if the request was successfully sent to server and will be in specific failure type otherwise.
     */
    @JvmStatic
    fun createUnbindRequest(
        activity: Activity, callback: Callback<String>
    ) {
        // No recipient or credential is taken here. The request is for the currently logged-in
        // account only.
        SecurityVerifier.createUnbindRequest(
            activity, callback
        )
    }

    /**
     * Verify the identity of the current account using OTP, and get a security token related to the current account,
     * you can get the OTP for identity verification by ``getBindAccountOTP``
     *
     * @param activity      The reference of the current activity
     * @param credential    The credential contains the OTP received
     * @param recipient     The recipient information, phone number in the API.
     * @param callback  The result will be a String token that indicates the current account is successfully verified and this token used for call any other APIs. Or it will be in specific failure type.
     */
    @JvmStatic
    fun verifyIdentityByOTP(activity: Activity, credential: Credential.OTP, recipient: OTPRecipient, callback: Callback<String>) {
        // The recipient should be the same one used to request the OTP through getBindAccountOTP.
        SecurityVerifier.verifyIdentityByOTP(activity, credential, recipient, callback)
    }

    /**
     * Verify the identity of the current account using secondary password, and get a security token related to the current account
     *
     * @param activity      The reference of the current activity
     * @param credential    The credential contains the password inputted
     * @param callback      The result will be a String token that indicates the current account is successfully verified and this token used for call any other APIs. Or it will be in failure type.
     */
    @JvmStatic
    fun verifyIdentityByPassword(activity: Activity, credential: Credential.Password, callback: Callback<String>) {
        // This has no recipient parameter. The password credential alone identifies the current
        // account.
        SecurityVerifier.verifyIdentityByPassword(activity, credential, callback)
    }

    /**
     * Cancel the register request if the user does not press the cancel option in the client but goes back click the Android return button.
     *
     * @param activity  The reference of the current activity
     * @param callback  The result will be a String token that indicates the current account is successfully verified and this token used for call any other APIs.
     */
    @JvmStatic
    fun cancelRequest(activity: Activity, callback: Callback<String>) =
        SecurityVerifier.cancelRequest(activity, callback)

    /**
     * Get the account swap OTP.
     * This is an asynchronous API call, the result will be empty if a failure occurs.
     * @param activity  The reference of the current activity
     * @param region The region that belongs to the mobile number.
     * @param locale The language that OTP will be in, must any one value of Locale.getAvailableLocales()
     * @param recipient The recipient information, phone number and region are a required field in the API.
     * @param callback  Result type will be NONE if the request was successfully sent to server and will be in specific failure type otherwise.
     *                  When result type is NONE, please start OTPVerificationActivity if you have set up OTP verification on your front-end UI.
     */
    @JvmStatic
    @JvmOverloads
    fun getSwapAccountOTP(
        activity: Activity, region: String = "", locale: Locale, recipient: OTPRecipient, callback: Callback<String>
    ) {
        // This works like getBindAccountOTP: the overload without region passes an empty string.
        SecurityVerifier.getSwapAccountOTP(activity, region, locale, recipient, callback)
    }

    /**
     * Verify the OTP and get token for swap.
     * This is an asynchronous API call, the result will be empty Token if a failure occurs.
     * @param activity  The reference of the current activity
     * @param otp       The OTP received.
     * @param recipient The recipient information, phone number and region are a required field in the API.
     * @param callback  The result will be a Token that can be used for further API call. Or it will be in specific failure type.
     */
    @JvmStatic
    fun verifySwapOTP(
        activity: Activity, otp: String, recipient: OTPRecipient, callback: Callback<SwapTokenInfo>
    ) {
        // The result is a SwapTokenInfo rather than a plain String. This is the only verify call
        // here with that result type.
        SecurityVerifier.verifySwapOTP(activity, otp, recipient, callback)
    }

    /**
     * It is necessary to finish swap account process by this function.
     * SDK will provide a useful access token to the product using the channel as a notification if the user has been logged in.
     *
     * Call this function when you consider the swap has ended, SDK will know from the channel what swap behavior the user has made.
     *  There are two kinds of swap cases from the channel. One is swap log in with scanning code, another is swap log in with secondary password.
     *
     * To handle both of these results, we update the token in SDK, and return the result of the login to the product so that it can react accordingly.
     * @param activity  The reference of the current activity
     * @param callback  callback to return the token and login result.
     */
    @JvmStatic
    fun onSwapComplete(activity: Activity, callback: OnLoginListener) =
        SecurityVerifier.onSwapComplete(activity, callback)
}
