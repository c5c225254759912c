package com.ixtefen.gmsdkunity;

import session.SessionStatus;

import callback.Result;
import app.callback.ResultCallback;

import msdk.MsdkError;

import androidx.annotation.NonNull;

import com.ixtefen.gmsdkunity.model.BaseResult;
import com.ixtefen.sdk.android.bind.model.AccountInfo;
import com.ixtefen.sdk.android.bind.model.BoundedAccount;
import com.ixtefen.sdk.android.login.LoginController;
import com.ixtefen.sdk.android.login.model.LoginToken;
import binding.PlatformBindingInfoCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs binding calls from Unity on the LoginController shared with LoginDelegate; each async
 * result goes back through SdkUnity.sendToGame.
 */
public class BindDelegate {

    /**
     * Flat copy of BoundedAccount with public fields, so Gson can serialise it for Unity.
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
         * loginPlatform takes the effective login platform; the original platform is kept in its
         * own field.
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
     * A null input yields an empty list, never null, so Unity always receives an array.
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

    private static LoginController getAccountManager() {
        return LoginDelegate.getAccountManager();
    }

    public static void getGuestBindingToken(int platform) {
        getAccountManager().swapGuest(platform, new ResultCallback() {
            @Override
            public void onResult(Result result) {
                OnGetBindingTokenResult callbackResult = new OnGetBindingTokenResult();
                if (result.isSuccess()) {
                    // Success data must be a LoginToken; any other type makes this cast throw
                    // inside the callback.
                    callbackResult.initFromAuthToken((LoginToken) result.getSuccessData());
                } else {
                    callbackResult.setMSDKError(result.getFailureError());
                }

                SdkUnity.sendToGame(MsgType.OnGetGuestBindingTokenResult, callbackResult);
            }
        });
    }

    /**
     * Same call and reply as getGuestBindingToken, written as a lambda.
     */
    public static void getGuestBindingTokenV2(int platform) {
        getAccountManager().swapGuest(platform,result -> {
            OnGetBindingTokenResult callbackResult = new OnGetBindingTokenResult();
            if (result.isSuccess()) {
                callbackResult.initFromAuthToken((LoginToken) result.getSuccessData());
            } else {
                callbackResult.setMSDKError(result.getFailureError());
            }

            SdkUnity.sendToGame(MsgType.OnGetGuestBindingTokenResult, callbackResult);
        });
    }

    /**
     * Failure sends a plain BaseResult under the same MsgType, so in that case Unity gets no list
     * fields.
     */
    public static void getPlatformBindingInfo() {
        getAccountManager().addAccountListener(new PlatformBindingInfoCallback() {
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

    public static void getPlatformBindingToken(int platform) {
        getAccountManager().bindPlatform(platform, result -> {
            OnGetBindingTokenResult callbackResult = new OnGetBindingTokenResult();
            if (result.isSuccess()) {
                callbackResult.initFromAuthToken((LoginToken) result.getSuccessData());
            } else {
                callbackResult.setMSDKError(result.getFailureError());
            }

            // Platform binding replies under its own MsgType, not the guest one.
            SdkUnity.sendToGame(MsgType.OnGetPlatformBindingTokenResult, callbackResult);
        });
    }

    public static void onBindGuestFailure() {
        // A failed guest bind is followed by logout.
        getAccountManager().logout();
    }

    public static void onBindGuestSuccess() {
        getAccountManager().refreshSession((sessionStatus, MSDKError) -> {
            // CREATED, OPENING and CLOSED count as intermediate and send nothing, the same set
            // onSessionStatusChanged waits on. Any other status sends OnBindGuestSuccess, carrying
            // the error if there is one.
            boolean keepWaiting = sessionStatus == SessionStatus.CREATED
                    || sessionStatus == SessionStatus.OPENING
                    || sessionStatus == SessionStatus.CLOSED;
            if (keepWaiting) {
                return;
            }

            BaseResult callbackResult = new BaseResult();
            if (MSDKError != null) {
                SdkUnity.logError("bind error:" + MSDKError.getMessage());
                callbackResult.setMSDKError(MSDKError);
            }

            SdkUnity.sendToGame(MsgType.OnBindGuestSuccess, callbackResult);
        });
    }

    public static void onBindPlatformCompleted() {
        // Cancels any platform binding still pending.
        getAccountManager().cancelPending();
    }
}
