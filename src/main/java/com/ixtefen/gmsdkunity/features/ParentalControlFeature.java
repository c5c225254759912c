/*
 * Exposes the mobile-number operations of ParentalControlManager to the game: reading the bound
 * number, requesting and verifying a one-time code, and binding, updating or unbinding a number.
 * Each method forwards to the manager with the current game activity. In its callback it builds a
 * fresh result, logs any error through SdkUnity.logError, and sends the result to the game under
 * its own message type. The retrieve call carries a structured number payload, while the others
 * return only a code and message.
 */
package com.ixtefen.gmsdkunity.features;

import com.ixtefen.gmsdkunity.MsgType;
import com.ixtefen.gmsdkunity.SdkUnity;
import com.ixtefen.gmsdkunity.model.BaseResult;
import com.ixtefen.sdk.android.model.MSDKError;
import com.ixtefen.sdk.android.user.parentalcontrol.ParentalControlManager;
import com.ixtefen.sdk.android.user.parentalcontrol.model.GetMobileNumInfoResult;

@SuppressWarnings({"rawtypes", "unused"})
public class ParentalControlFeature{

    // Parental Control
    public static class OnRetrieveMobileNumInfoResult extends BaseResult {
        /**
         * Filled only on success by convertForUnity; on failure they keep their defaults, null and
         * 0.
         */
        public String mobileNo;
        public long mobileUpdateTime;

        /**
         * Copies the manager's number and last update time into the public fields the game reads.
         */
        public void convertForUnity(GetMobileNumInfoResult mobile) {
            mobileNo = mobile.getNumber();
            mobileUpdateTime = mobile.getLastUpdateTime();
        }
    }
    public static void retrieveMobileNumInfo() {
        ParentalControlManager.retrieveMobileNumInfo(
                SdkUnity.getGameActivity(),
                result -> {
                    OnRetrieveMobileNumInfoResult payResult = new OnRetrieveMobileNumInfoResult();
                    if (result.isSuccess()) {
                        payResult.convertForUnity( result.unwrap());
                    } else {
                        MSDKError msdkError = result.getErrorInfo();
                        SdkUnity.logError(msdkError);
                        // Unlike the other methods here, the error goes through setMSDKError
                        // rather than being copied field by field.
                        payResult.setMSDKError(msdkError);
                    }
                    SdkUnity.sendToGame(MsgType.RetrieveMobileNumInfoResult, payResult);
                }
        );
    }

    // Parameters arrive as mobile number then area code, but the manager receives the area code
    // first.
    public static void getOTP(String mobileNo, String areaCode) {
        ParentalControlManager.getOTP(
                SdkUnity.getGameActivity(),
                areaCode,
                mobileNo,
                requestResult -> {
                    BaseResult payResult = new BaseResult();
                    if (requestResult.isSuccess()) {
                        // On success the unwrapped value becomes the message, leaving resultCode
                        // at whatever BaseResult starts with.
                        payResult.message = requestResult.unwrap();
                    } else {
                        MSDKError msdkError = requestResult.getErrorInfo();
                        SdkUnity.logError(msdkError);
                        // The error's code and message are written straight into the result, so
                        // the game reads failures through the same two fields it reads successes
                        // from.
                        payResult.resultCode = msdkError.getCode();
                        payResult.message = msdkError.getMessage();
                    }
                    SdkUnity.sendToGame(MsgType.GetOtpResult, payResult);
                }
        );
    }

    public static void verifyOTP(String mobileNo, String otp) {
        // Mobile number and code are passed in the same order they arrive, as in the bind and
        // unbind calls below.
        ParentalControlManager.verifyOTP(
                SdkUnity.getGameActivity(),
                mobileNo,
                otp,
                requestResult -> {
                    BaseResult payResult = new BaseResult();
                    if (requestResult.isSuccess()) {
                        payResult.message = requestResult.unwrap();
                    } else {
                        MSDKError msdkError = requestResult.getErrorInfo();
                        SdkUnity.logError(msdkError);
                        payResult.resultCode = msdkError.getCode();
                        payResult.message = msdkError.getMessage();
                    }
                    SdkUnity.sendToGame(MsgType.VerifyOtpResult, payResult);
                }
        );
    }

    // Same request shape and error handling as verifyOTP; only the manager method and the message
    // type BindOrUpdateMobileNumResult differ.
    public static void bindOrUpdateMobileNum(String mobileNo, String otp) {
        ParentalControlManager.bindOrUpdateMobileNum(
                SdkUnity.getGameActivity(),
                mobileNo,
                otp,
                requestResult -> {
                    BaseResult payResult = new BaseResult();
                    if (requestResult.isSuccess()) {
                        payResult.message = requestResult.unwrap();
                    } else {
                        MSDKError msdkError = requestResult.getErrorInfo();
                        SdkUnity.logError(msdkError);
                        payResult.resultCode = msdkError.getCode();
                        payResult.message = msdkError.getMessage();
                    }
                    SdkUnity.sendToGame(MsgType.BindOrUpdateMobileNumResult, payResult);
                }
        );
    }

    // Mirrors bindOrUpdateMobileNum, reporting under UnBindMobileNumResult instead.
    public static void unBindMobileNum(String mobileNo, String otp)
    {
        ParentalControlManager.unBindMobileNum(
                SdkUnity.getGameActivity(),
                mobileNo,
                otp,
                requestResult -> {
                    BaseResult payResult = new BaseResult();
                    if (requestResult.isSuccess()) {
                        payResult.message = requestResult.unwrap();
                    } else {
                        MSDKError msdkError = requestResult.getErrorInfo();
                        SdkUnity.logError(msdkError);
                        payResult.resultCode = msdkError.getCode();
                        payResult.message = msdkError.getMessage();
                    }
                    SdkUnity.sendToGame(MsgType.UnBindMobileNumResult, payResult);
                }
        );
    }
}
