/*
 * Starts the redeem-code flow for the given app, server and account. The outcome goes to the game
 * as a RedemptionCodeResult under OnRedemptionCodeResult, holding the RedemptionInfo in data on
 * success or the SDK error on failure.
 */
package com.ixtefen.gmsdkunity.features;

import app.redeem.RedeemCodeLauncher;

import com.ixtefen.gmsdkunity.MsgType;
import com.ixtefen.gmsdkunity.SdkUnity;
import com.ixtefen.gmsdkunity.model.BaseResult;

import com.ixtefen.sdk.android.redemption.model.RedemptionInfo;

public class RedemptionFeature {

    public static void redeem(long appId, long serverId, String serverName, String accountId) {
        RedeemCodeLauncher.redeemCode(SdkUnity.getGameActivity(), appId, serverId, serverName, accountId, result -> {
            RedemptionCodeResult msdkResult = new RedemptionCodeResult();
            if (result.isSuccess()) {
                msdkResult.data = (RedemptionInfo) result.getSuccessData();
            } else {
                msdkResult.setMSDKError(result.getFailure());
            }
            SdkUnity.sendToGame(MsgType.OnRedemptionCodeResult, msdkResult);
        });
    }

    public static class RedemptionCodeResult extends BaseResult {
        /**
         * This is package-private and stays null when the redemption fails.
         */
        RedemptionInfo data;
    }
}
