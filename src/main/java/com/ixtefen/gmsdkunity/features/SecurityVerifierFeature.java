/*
 * Exposes the account-security verifier to the game: binding, rebinding, unbinding and cancelling
 * requests, sending and checking OTPs, verifying identity, reading bind info and logging into a
 * swapped account. Most methods follow one pattern: resolve the OTP recipient from an index and a
 * region, then call an AccountSecurityLauncher operation against the game activity. Each callback
 * fills a BaseResult or a subclass with the success data or the logged SDK error and sends it
 * under a message type fixed per method. The two login methods instead react to login session
 * status and report the resulting token.
 */
package com.ixtefen.gmsdkunity.features;

import com.ixtefen.sdk.android.login.model.LoginParams;
import com.ixtefen.sdk.android.login.model.LoginSessionStatus;

import account.security.AccountSecurityLauncher;

import verifier.BindInfoItem;
import com.ixtefen.sdk.android.user.account.security.model.AccountSecurityLoginParams;
import auth.errors.Credential;
import auth.errors.LoginMethod;
import verifier.SwapTokenInfo;

import msdk.MsdkError;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.ixtefen.gmsdkunity.LoginDelegate;
import com.ixtefen.gmsdkunity.MsgType;
import com.ixtefen.gmsdkunity.SdkUnity;
import com.ixtefen.gmsdkunity.model.BaseResult;
import com.ixtefen.sdk.android.login.AccountManager;
import com.ixtefen.sdk.android.login.model.LoginToken;

import java.util.Locale;

@Keep
public class SecurityVerifierFeature {

    /**
     * Order matters here: the game passes the ordinal as recipientIndex, so 0 is Email, 1 is
     * Mobile and 2 is Whatsapp. Reordering or inserting constants changes what existing indexes
     * mean.
     */
    public enum OTPRecipientType {
        Email,
        Mobile,
        Whatsapp;
    }

    /**
     * Carries the flattened bind info next to BaseResult's code and message fields, and is null on
     * failure.
     */
    public static class GetBindInfoResult extends BaseResult {
        public CompatibleBindInfoItem bindInfoItem;
    }

    /**
     * Carries the SwapTokenInfo returned by OTP submission, and is null on failure.
     */
    public static class SwapTokenInfoResult extends BaseResult {
        public SwapTokenInfo data;
    }

    public static void createSecurityVerifierBindRequest(int recipientIndex, String region, @NonNull String secondaryPassword) {
        // The recipient is resolved before the launcher runs, so an index outside 0 to 2 throws
        // here and no CreateBindRequestResult message is sent.
        LoginMethod recipient = getOtpRecipient(recipientIndex, region);

        AccountSecurityLauncher.launchSecondaryPasswordSetup(SdkUnity.getGameActivity(), recipient, secondaryPassword, result -> {
            BaseResult msdkResult = new BaseResult();
            if (result.isSuccess()) {
                msdkResult.message = result.getSuccessData();
            } else {
                // Failures are logged through SdkUnity.logError before they are copied into the
                // result, a step that every launcher callback in this class repeats.
                MsdkError error = result.getFailure();
                SdkUnity.logError(error);
                msdkResult.setMSDKError(error);
            }
            SdkUnity.sendToGame(MsgType.CreateBindRequestResult, msdkResult);
        });
    }

    public static void getSecurityVerifierBindAccountOtp(int recipientIndex, String region, String secondaryPassword, @NonNull String locale) {
        // The recipient is resolved before the locale is validated, so a bad index throws even
        // when the locale is also invalid.
        LoginMethod recipient = getOtpRecipient(recipientIndex, region);

        // The result is created up front because both validation failures and the launcher
        // callback report through this one object.
        BaseResult baseResult = new BaseResult();
        if (TextUtils.isEmpty(locale)) {
            baseResult.resultCode = -2;
            baseResult.message = "locale parameter can't be empty";
            SdkUnity.sendToGame(MsgType.BindSendOtpResult, baseResult);
            return;
        }
        // The locale must be a language and a country joined by an underscore. "en_US" gives
        // Locale("en", "US"), "en_US_POSIX" keeps only the first two parts, and "en" is rejected
        // with resultCode -2.
        String[] localeArr = locale.split("_");
        if (localeArr.length < 2) {
            baseResult.resultCode = -2;
            baseResult.message = "locale format is incorrect.";
            SdkUnity.sendToGame(MsgType.BindSendOtpResult, baseResult);
            return;
        }
        Locale currentLocale = new Locale(localeArr[0], localeArr[1]);

        // Success and failure both arrive as BindSendOtpResult, the same type used for the locale
        // errors above, so the game tells them apart only by the code and message fields.
        AccountSecurityLauncher.launchRegionRecipientSetup(SdkUnity.getGameActivity(), secondaryPassword, currentLocale, recipient, result -> {
            if (result.isSuccess()) {
                baseResult.message = result.getSuccessData();
            } else {
                MsdkError error = result.getFailure();
                SdkUnity.logError(error);
                baseResult.setMSDKError(error);
            }
            SdkUnity.sendToGame(MsgType.BindSendOtpResult, baseResult);
        });
    }

    public static void verifySecurityVerifierBindAccountOtp(int recipientIndex, String region, @NonNull String otp) {
        LoginMethod recipient = getOtpRecipient(recipientIndex, region);

        AccountSecurityLauncher.verifyOtp(SdkUnity.getGameActivity(), otp, recipient, result -> {
            BaseResult msdkResult = new BaseResult();
            if (result.isSuccess()) {
                msdkResult.message = result.getSuccessData();
            } else {
                MsdkError error = result.getFailure();
                SdkUnity.logError(error);
                msdkResult.setMSDKError(error);
            }
            SdkUnity.sendToGame(MsgType.VerifyBindOtpResult, msdkResult);
        });
    }

    public static void verifySecurityVerifierIdentityByPassword(String secondaryPassword) {
        // The password check calls verifyCredentialCode with no recipient, unlike the OTP variant
        // below, which also passes the recipient.
        AccountSecurityLauncher.verifyCredentialCode(SdkUnity.getGameActivity(),
                Credential.fromPassword(secondaryPassword), result -> {
                    BaseResult msdkResult = new BaseResult();
                    if (result.isSuccess()) {
                        msdkResult.message = result.getSuccessData();
                    } else {
                        MsdkError error = result.getFailure();
                        SdkUnity.logError(error);
                        msdkResult.setMSDKError(error);
                    }
                    SdkUnity.sendToGame(MsgType.BindVerifyIdentifyWithSecondaryPasswordResult, msdkResult);
                });
    }

    public static void verifySecurityVerifierIdentityByOTP(int recipientIndex, String region, String otp) {
        LoginMethod recipient = getOtpRecipient(recipientIndex, region);

        AccountSecurityLauncher.verifyCredential(SdkUnity.getGameActivity(),
                Credential.fromOtp(otp), recipient, result -> {
                    BaseResult msdkResult = new BaseResult();
                    if (result.isSuccess()) {
                        msdkResult.message = result.getSuccessData();
                    } else {
                        MsdkError error = result.getFailure();
                        SdkUnity.logError(error);
                        msdkResult.setMSDKError(error);
                    }
                    SdkUnity.sendToGame(MsgType.BindVerifyIdentifyResult, msdkResult);
                });
    }

    public static void getSecurityVerifierSwapAccountOTP(int recipientIndex, String region, String secondaryPassword, @NonNull String locale) {
        // Follows the same index and locale rules as getSecurityVerifierBindAccountOtp, but every
        // reply, validation failures included, is sent as SwapSendOtpResult, and the launcher call
        // is launchRegionRecipientVerification.
        LoginMethod recipient = getOtpRecipient(recipientIndex, region);
        BaseResult baseResult = new BaseResult();
        if (TextUtils.isEmpty(locale)) {
            baseResult.resultCode = -2;
            baseResult.message = "locale parameter can't be empty";
            SdkUnity.sendToGame(MsgType.SwapSendOtpResult, baseResult);
            return;
        }
        String[] localeArr = locale.split("_");
        if (localeArr.length < 2) {
            baseResult.resultCode = -2;
            baseResult.message = "locale format is incorrect.";
            SdkUnity.sendToGame(MsgType.SwapSendOtpResult, baseResult);
            return;
        }
        Locale currentLocale = new Locale(localeArr[0], localeArr[1]);

        AccountSecurityLauncher.launchRegionRecipientVerification(SdkUnity.getGameActivity(), secondaryPassword, currentLocale, recipient, result -> {
            if (result.isSuccess()) {
                baseResult.message = result.getSuccessData();
            } else {
                MsdkError error = result.getFailure();
                SdkUnity.logError(error);
                baseResult.setMSDKError(error);
            }
            SdkUnity.sendToGame(MsgType.SwapSendOtpResult, baseResult);
        });
    }

    public static void verifySecurityVerifierSwapOTP(int recipientIndex, String region, @NonNull String otp) {
        LoginMethod recipient = getOtpRecipient(recipientIndex, region);

        // Unlike the other OTP checks, success yields a SwapTokenInfo in data rather than a
        // message string.
        AccountSecurityLauncher.submitOtp(SdkUnity.getGameActivity(), otp, recipient, result -> {
            SwapTokenInfoResult msdkResult = new SwapTokenInfoResult();
            if (result.isSuccess()) {
                msdkResult.data = result.getSuccessData();
            } else {
                MsdkError error = result.getFailure();
                SdkUnity.logError(error);
                msdkResult.setMSDKError(error);
            }
            SdkUnity.sendToGame(MsgType.SwapVerifyOtpResult, msdkResult);
        });
    }

    public static void createSecurityVerifierUnbindRequest() {
        // Takes no recipient; the launcher's success string is forwarded as the message of
        // CreateUnbindRequestResult.
        AccountSecurityLauncher.launchStatus(SdkUnity.getGameActivity(), result -> {
            BaseResult msdkResult = new BaseResult();
            if (result.isSuccess()) {
                msdkResult.message = result.getSuccessData();
            } else {
                MsdkError error = result.getFailure();
                SdkUnity.logError(error);
                msdkResult.setMSDKError(error);
            }
            SdkUnity.sendToGame(MsgType.CreateUnbindRequestResult, msdkResult);
        });
    }

    public static void createSecurityVerifierRebindRequest(int recipientIndex, String region) {
        LoginMethod recipient = getOtpRecipient(recipientIndex, region);
        // Rebinding needs only the recipient, with no password or locale.
        AccountSecurityLauncher.launchRecipientVerification(SdkUnity.getGameActivity(), recipient, result -> {
            BaseResult msdkResult = new BaseResult();
            if (result.isSuccess()) {
                msdkResult.message = result.getSuccessData();
            } else {
                MsdkError error = result.getFailure();
                SdkUnity.logError(error);
                msdkResult.setMSDKError(error);
            }
            SdkUnity.sendToGame(MsgType.CreateRebindRequestResult, msdkResult);
        });
    }

    public static void cancelSecurityVerifierRequest() {
        AccountSecurityLauncher.launchSetup(SdkUnity.getGameActivity(), result -> {
            BaseResult baseResult = new BaseResult();
            if (result.isSuccess()) {
                baseResult.message = result.getSuccessData();
            } else {
                MsdkError error = result.getFailure();
                SdkUnity.logError(error);
                baseResult.setMSDKError(error);
            }
            SdkUnity.sendToGame(MsgType.CancelBindRequestResult, baseResult);
        });
    }

    public static void getSecurityVerifierBindInfo() {
        // The success data is converted into a CompatibleBindInfoItem before sending, so the game
        // sees plain fields instead of the SDK object.
        AccountSecurityLauncher.launchReset(SdkUnity.getGameActivity(), result -> {
            GetBindInfoResult getBindInfoResult = new GetBindInfoResult();
            if (result.isSuccess()) {
                getBindInfoResult.bindInfoItem = new CompatibleBindInfoItem(result.getSuccessData());
            } else {
                MsdkError error = result.getFailure();
                SdkUnity.logError(error);
                getBindInfoResult.setMSDKError(error);
            }
            SdkUnity.sendToGame(MsgType.GetBindInfoResult, getBindInfoResult);
        });
    }

    public static void onSwapComplete() {
        // Listens for session status changes after a swap and sends one OnSwapComplete message for
        // each status other than CREATED, OPENING and CLOSED.
        AccountSecurityLauncher.launchCallbackFlow(SdkUnity.getGameActivity(), (sessionStatus, error) -> {
            if (sessionStatus == LoginSessionStatus.CREATED ||
                    sessionStatus == LoginSessionStatus.OPENING ||
                    sessionStatus == LoginSessionStatus.CLOSED) {
                return;
            }

            LoginDelegate.LoginResult loginResult = new LoginDelegate.LoginResult();
            // An error takes precedence over the login state. When the account is logged in but no
            // last login record exists, the result is sent with its code and message untouched and
            // no token fields, whereas swapAccountLogin reports -2 in that case.
            if (error != null) {
                SdkUnity.logError("Swap error:" + error.getMessage());
                loginResult.setMSDKError(error);
            } else if (AccountManager.isLoggedIn()) {
                SdkUnity.log("Swap Success");
                LoginToken token = AccountManager.getLastLoginRecord();
                if (token != null) {
                    // The token fields are copied one by one here, while swapAccountLogin hands
                    // the whole token to setData.
                    loginResult.originalPlatform = token.getOriginalPlatform();
                    loginResult.openId = token.getOpenId();
                    loginResult.accessToken = token.getAccessToken();
                    loginResult.loginPlatform = token.getEffectiveLoginPlatform();
                    loginResult.primaryPlatform = token.getPrimaryPlatform();
                }
            } else {
                loginResult.resultCode = -2;
                // The message names the status that arrived while no account was logged in.
                loginResult.message = "LoginSessionStatus is " + sessionStatus + ", but AccountManager.isLoggedIn()= false ";
            }
            SdkUnity.sendToGame(MsgType.OnSwapComplete, loginResult);
        });

    }

    public static void swapAccountLogin(String inputParam) {
        // The parsed params are wrapped in AccountSecurityLoginParams only when parsing returned a
        // value; a null from parseLoginParams is passed to login as it is.
        LoginParams LoginParams = LoginDelegate.parseLoginParams(inputParam);
        if (LoginParams != null) {
            LoginParams = new AccountSecurityLoginParams(LoginParams);
        }
        LoginDelegate.getAccountManager().login(LoginParams, (sessionStatus, error) -> {
            // Intermediate and closed statuses are skipped, so the game receives one
            // OnSwapAccountLogin message for each other status event.
            if (sessionStatus == LoginSessionStatus.CREATED ||
                    sessionStatus == LoginSessionStatus.OPENING ||
                    sessionStatus == LoginSessionStatus.CLOSED) {
                return;
            }

            LoginDelegate.LoginResult loginResult = new LoginDelegate.LoginResult();
            if (error != null) {
                loginResult.setMSDKError(error);
            } else if (AccountManager.isLoggedIn()) {
                LoginToken token = AccountManager.getLastLoginRecord();
                if (token != null) {
                    loginResult.setData(token);
                } else {
                    loginResult.resultCode = -2;
                    loginResult.message = "swapAccountLogin success but get last login record failed";
                }
            } else {
                loginResult.resultCode = -2;
                loginResult.message = "LoginSessionStatus is " + sessionStatus + ", but AccountManager.isLoggedIn()= false ";
            }
            SdkUnity.sendToGame(MsgType.OnSwapAccountLogin, loginResult);
        });
    }

    private static LoginMethod getOtpRecipient(int recipientIndex, String region) {
        // Indexing values() throws ArrayIndexOutOfBoundsException for a negative index or one of 3
        // or more. Every constant has a case, so a valid index never returns null.
        OTPRecipientType recipientType = OTPRecipientType.values()[recipientIndex];
        LoginMethod recipient = null;
        switch (recipientType) {
            case Email:
                recipient = LoginMethod.forEmail(region);
                break;
            case Mobile:
                recipient = LoginMethod.forMobile(region);
                break;
            case Whatsapp:
                recipient = LoginMethod.forWhatsapp(region);
                break;
        }
        return recipient;
    }

    /**
     * This is the game-facing copy of BindInfoItem: the current and pending mobile and email, the
     * request countdown and the cool-down flag.
     */
    public static class CompatibleBindInfoItem {
        public String mobile;
        public String email;
        public String mobileToBe;
        public String emailToBe;
        public int requestExecCountdown;
        public boolean isInCoolDown;

        public CompatibleBindInfoItem(BindInfoItem item) {
            this.mobile = item.getMobile();
            this.email = item.getEmail();
            this.mobileToBe = item.getMobileToBe();
            this.emailToBe = item.getEmailToBe();
            this.requestExecCountdown = (int) item.getRequestExecCountdown();
            this.isInCoolDown = item.isInCoolDown();
        }
    }
}
