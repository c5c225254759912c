/*
 * Bridges three Play Games key operations to the game. Each public method checks that a game
 * activity exists, moves onto its UI thread and builds a fresh KeyEncoder around that activity. It
 * then turns the asynchronous result into a BaseResult and sends it back under a message type
 * fixed for that method. Calls share no state; each request gets its own encoder. When no activity
 * is available, the method returns at once and the game receives no reply message.
 */
package com.ixtefen.gmsdkunity.features;

import playgames.KeyEncoder;

import recall.RecallToken;

import com.ixtefen.gmsdkunity.MsgType;
import com.ixtefen.gmsdkunity.SdkUnity;
import com.ixtefen.gmsdkunity.model.BaseResult;

import java.util.List;

public class PlayGamesRecall {

    public static void checkPlayGamesSignInState() {
        if(SdkUnity.getGameActivity() == null){
            return;
        }
        SdkUnity.getGameActivity().runOnUiThread(() -> {
            KeyEncoder keyEncoder = new KeyEncoder(SdkUnity.getGameActivity());
            // Success puts the encoder's success data into message, and failure copies the error
            // through setMSDKError. Either way, exactly one OnCheckPlayGamesSignInState message
            // goes out.
            keyEncoder.checkSignInState(result -> {
                BaseResult msdkResult = new BaseResult();
                if (result.isSuccess()) {
                    msdkResult.message = result.getSuccessData();
                } else {
                    msdkResult.setMSDKError(result.getFailure());
                }
                SdkUnity.sendToGame(MsgType.OnCheckPlayGamesSignInState, msdkResult);
            });
        });
    }

    public static void recallPlayGamesLogin() {
        if(SdkUnity.getGameActivity() == null){
            return;
        }
        SdkUnity.getGameActivity().runOnUiThread(() -> {
            KeyEncoder keyEncoder = new KeyEncoder(SdkUnity.getGameActivity());
            // This is a two-step flow: first the stored recall tokens are fetched, then recall is
            // called with the first one. Only the first list entry is used, so with tokens [A, B]
            // only A is tried.
            keyEncoder.recallToken(result -> {
                BaseResult msdkResult = new BaseResult();
                if (result.isSuccess()) {
                    List<RecallToken> recallTokens = result.getSuccessData();
                    if (!recallTokens.isEmpty()) {
                        RecallToken recallToken = recallTokens.get(0);
                        keyEncoder.recall(recallToken, res -> {
                            if (res.isSuccess()) {
                                msdkResult.message = res.getSuccessData();
                            } else {
                                msdkResult.setMSDKError(res.getFailure());
                            }
                            SdkUnity.sendToGame(MsgType.OnRecallPlayGamesLogin, msdkResult);
                        });
                        // The reply for this branch is sent from the inner recall callback.
                        // Returning here keeps the shared send below from firing a second message
                        // that has no recall outcome in it.
                        return;
                    } else {
                        // An empty token list is reported as resultCode -2 with a fixed message
                        // rather than as an SDK error.
                        msdkResult.resultCode = -2;
                        msdkResult.message = "empty recallToken token";
                    }
                } else {
                    msdkResult.setMSDKError(result.getFailure());
                }
                SdkUnity.sendToGame(MsgType.OnRecallPlayGamesLogin, msdkResult);
            });
        });
    }

    public static void savePlayGamesToken() {
        if(SdkUnity.getGameActivity() == null){
            return;
        }
        SdkUnity.getGameActivity().runOnUiThread(() -> {
            KeyEncoder keyEncoder = new KeyEncoder(SdkUnity.getGameActivity());
            keyEncoder.saveToken(result -> {
                BaseResult msdkResult = new BaseResult();
                if (result.isSuccess()) {
                    msdkResult.message = result.getSuccessData();
                } else {
                    msdkResult.setMSDKError(result.getFailure());
                }
                SdkUnity.sendToGame(MsgType.OnSavePlayGamesToken, msdkResult);
            });
        });
    }
}
