/*
 * Runs guest and platform account binding for Unity. Each public method forwards to the
 * AccountManager that LoginDelegate creates and holds. Token and binding-info requests complete
 * asynchronously. Their callbacks build a BaseResult subclass, filled with token or account data
 * on success or with the SDK error on failure, and send it under a fixed MsgType.
 * onBindGuestSuccess does not wait on a callback: it tells the manager and then reports right
 * away, based on AccountManager.isLoggedIn.
 */
package com.ixtefen.gmsdkunity;

import com.ixtefen.sdk.android.login.model.LoginSessionStatus;

import com.ixtefen.sdk.android.Result;
import com.ixtefen.sdk.android.Callback;

import msdk.MsdkError;

import androidx.annotation.NonNull;

import com.ixtefen.gmsdkunity.model.BaseResult;
import com.ixtefen.sdk.android.bind.model.AccountInfo;
import com.ixtefen.sdk.android.bind.model.BoundedAccount;
import com.ixtefen.sdk.android.login.AccountManager;
import com.ixtefen.sdk.android.login.api.LoginError;
import com.ixtefen.sdk.android.login.listener.OnLoginListener;
import com.ixtefen.sdk.android.login.model.LoginToken;
import binding.PlatformBindingInfoCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs binding calls from Unity on the AccountManager shared with LoginDelegate; each async
 * result goes back through SdkUnity.sendToGame.
 */
public class BindDelegate {

    /**
     * Flattens a BoundedAccount into public fields for JSON. accountInfo is the same object the
     * SDK returned, not a copy made here.
     */
    public static class CompatibleBoundedAccount {
        public int platform;
        public long createTime;
        public String uid;
        public AccountInfo accountInfo;
    }

    public static class OnGetBindingTokenResult extends BaseResult {
        public int loginPlatform;
        public String openId;
        public String accessToken;
        public int primaryPlatform;
        public int originalPlatform;

        /**
         * Only called with a successfully unwrapped token. loginPlatform takes the token's
         * effective login platform.
         */
        public void initFromAuthToken(LoginToken authToken) {
            loginPlatform = authToken.getEffectiveLoginPlatform();
            accessToken = authToken.getAccessToken();
            openId = authToken.getOpenId();
            originalPlatform = authToken.getOriginalPlatform();
            primaryPlatform = authToken.getPrimaryPlatform();
        }
    }

    public static class OnGetPlatformBindingInfoResult extends BaseResult {
        public List<CompatibleBoundedAccount> boundedAccounts;
        public List<Integer> availablePlatforms;
    }

    /**
     * A null input yields an empty list rather than null. Order follows the input list.
     */
    public static List<CompatibleBoundedAccount> convertBoundedAccountList(List<BoundedAccount> accountList) {
        List<CompatibleBoundedAccount> compatibleAccountList = new ArrayList<>();
        if (accountList != null) {
            for (BoundedAccount account : accountList) {
                CompatibleBoundedAccount compatibleBoundedAccount = new CompatibleBoundedAccount();
                compatibleBoundedAccount.platform = account.getPlatformType();
                compatibleBoundedAccount.createTime = account.getCreateTime();
                compatibleBoundedAccount.uid = account.getUid();
                compatibleBoundedAccount.accountInfo = account.getAccountInfo();

                compatibleAccountList.add(compatibleBoundedAccount);
            }
        }
        return compatibleAccountList;
    }

    private static AccountManager getAccountManager() {
        return LoginDelegate.getAccountManager();
    }

    /**
     * Takes the same path as getGuestBindingTokenV2 and reports under the same MsgType, so Unity
     * cannot tell from the message which call produced it.
     */
    public static void getGuestBindingToken(int platform) {
        getAccountManager().getGuestBindingToken(platform, new Callback<LoginToken>() {
            @Override
            public void onResult(@NonNull Result<? extends LoginToken> result) {
                OnGetBindingTokenResult callbackResult = new OnGetBindingTokenResult();
                if (result.isSuccess()) {
                    callbackResult.initFromAuthToken(result.unwrap());
                } else {
                    callbackResult.setMSDKError(result.getErrorInfo());
                }

                SdkUnity.sendToGame(MsgType.OnGetGuestBindingTokenResult, callbackResult);
            }
        });
    }

    public static void getGuestBindingTokenV2(int platform) {
        getAccountManager().getGuestBindingTokenV2(platform,result -> {
            OnGetBindingTokenResult callbackResult = new OnGetBindingTokenResult();
            if (result.isSuccess()) {
                callbackResult.initFromAuthToken(result.unwrap());
            } else {
                callbackResult.setMSDKError(result.getErrorInfo());
            }

            SdkUnity.sendToGame(MsgType.OnGetGuestBindingTokenResult, callbackResult);
        });
    }

    /**
     * On failure Unity receives a plain BaseResult carrying only the error. On success it receives
     * the converted account list and the available platforms. Both go under
     * OnGetPlatformBindingInfoResult.
     */
    public static void getPlatformBindingInfo() {
        getAccountManager().getPlatformBindingInfo(new PlatformBindingInfoCallback() {
            @Override
            public void onFailure(@NonNull MsdkError sdkError) {
                BaseResult callbackResult = new BaseResult();
                callbackResult.setMSDKError(sdkError);

                SdkUnity.sendToGame(MsgType.OnGetPlatformBindingInfoResult, callbackResult);
            }

            @Override
            public void onSuccess(@NonNull List<BoundedAccount> list,
                                  @NonNull List<Integer> availablePlatforms) {
                OnGetPlatformBindingInfoResult callbackResult = new OnGetPlatformBindingInfoResult();
                callbackResult.boundedAccounts = BindDelegate.convertBoundedAccountList(list);
                callbackResult.availablePlatforms = availablePlatforms;

                SdkUnity.sendToGame(MsgType.OnGetPlatformBindingInfoResult, callbackResult);
            }
        });
    }

    /**
     * Matches the guest token flow but reports under OnGetPlatformBindingTokenResult.
     */
    public static void getPlatformBindingToken(int platform) {
        getAccountManager().getPlatformBindingToken(platform, result -> {
            OnGetBindingTokenResult callbackResult = new OnGetBindingTokenResult();
            if (result.isSuccess()) {
                callbackResult.initFromAuthToken(result.unwrap());
            } else {
                callbackResult.setMSDKError(result.getErrorInfo());
            }

            SdkUnity.sendToGame(MsgType.OnGetPlatformBindingTokenResult, callbackResult);
        });
    }

    public static void onBindGuestFailure() {
        getAccountManager().onBindGuestFailure();
    }

    public static void onBindGuestSuccess() {
        // CREATED, OPENING and CLOSED are treated as unfinished and send nothing. Any other status
        // sends one OnBindGuestSuccess message, which carries the error when one is given.
        OnLoginListener listener = (sessionStatus, MSDKError) -> {
            boolean keepWaiting = sessionStatus == LoginSessionStatus.CREATED
                    || sessionStatus == LoginSessionStatus.OPENING
                    || sessionStatus == LoginSessionStatus.CLOSED;
            if (keepWaiting) {
                return;
            }

            BaseResult callbackResult = new BaseResult();
            if (MSDKError != null) {
                SdkUnity.logError("bind error:" + MSDKError.getMessage());
                callbackResult.setMSDKError(MSDKError);
            }

            SdkUnity.sendToGame(MsgType.OnBindGuestSuccess, callbackResult);
        };
        // The pending guest bind session becomes the active one; the listener hears its status.
        getAccountManager().onBindGuestSuccess();
        // The listener is only called directly here, never registered. If logged in, the status is
        // TOKEN_AVAILABLE with a null error, so an empty BaseResult is sent. If not, the status is
        // CLOSED_WITH_ERROR with INVALID_LOGIN_STATUS, which is logged and sent.
        if (AccountManager.isLoggedIn()) {
            listener.onSessionStatusChanged(LoginSessionStatus.TOKEN_AVAILABLE, null);
        } else {
            listener.onSessionStatusChanged(LoginSessionStatus.CLOSED_WITH_ERROR, LoginError.INVALID_LOGIN_STATUS);
        }
    }

    /**
     * Plain pass-through to the shared manager, with no report to Unity.
     */
    public static void onBindPlatformCompleted() {
        getAccountManager().onBindPlatformCompleted();
    }
}
