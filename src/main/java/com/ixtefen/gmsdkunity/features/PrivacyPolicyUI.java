/*
 * Shows the privacy policy as a dialog or as a full page and forwards the user's choice to the
 * game. The dialog field marks a dialog in progress: showPrivacyPolicyDialog creates it and
 * registers this object as the PrivacyPolicy callback. onAgreed, onRejected or
 * dismissPrivacyPolicyDialog then unregister the callback and clear the field, so a later show can
 * open a new dialog. Showing and dismissing run on the Android main thread.
 */
package com.ixtefen.gmsdkunity.features;

import android.content.Intent;

import com.ixtefen.gmsdkunity.MsgType;
import com.ixtefen.gmsdkunity.SdkUnity;
import com.ixtefen.gmsdkunity.model.BaseResult;
import com.ixtefen.sdk.android.privacy.policy.ui.PrivacyPolicyActivity;

import privacy.PrivacyPolicy;
import privacy.PrivacyPolicyDialog;

public class PrivacyPolicyUI implements PrivacyPolicy.PrivacyPolicyCallback {

    /**
     * The field is non-null only between a show and the next agree, reject or dismiss, and it is
     * what stops a second dialog from opening.
     */
    private PrivacyPolicyDialog dialog = null;

    public void dismissPrivacyPolicyDialog() {
        SdkUnity.runOnAndroidMainThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Clear the callback after dialog got dismissed.
                PrivacyPolicy.unregisterCallback(PrivacyPolicyUI.this);
            }
        });
    }

    @Override
    public void onAgreed() {
        BaseResult result = new BaseResult();
        result.message = "OnPrivacyPolicyAgreed";
        SdkUnity.sendToGame(MsgType.OnPrivacyPolicyAgreed, result);

        // Clearing the field after sending lets the next showPrivacyPolicyDialog call create a
        // fresh dialog instead of returning early.
        PrivacyPolicy.unregisterCallback(this);
        dialog = null;
    }

    @Override
    public void onRejected() {
        BaseResult result = new BaseResult();
        result.message = "OnPrivacyPolicyRejected";
        SdkUnity.sendToGame(MsgType.OnPrivacyPolicyRejected, result);

        PrivacyPolicy.unregisterCallback(this);
        dialog = null;
    }

    public void showPrivacyPolicyDialog() {
        SdkUnity.runOnAndroidMainThread(new Runnable() {
            @Override
            public void run() {
                if (SdkUnity.getGameActivity() == null) {
                    return;
                }
                if (dialog != null) { // A dialog is already showing.
                    return;
                }

                dialog = new PrivacyPolicyDialog(SdkUnity.getGameActivity());

                // Register the callback while the dialog is being shown.
                PrivacyPolicy.registerCallback(PrivacyPolicyUI.this);

                dialog.show();
            }
        });
    }

    public void showPrivacyPolicyPage() {
        SdkUnity.runOnAndroidMainThread(new Runnable() {
            @Override
            public void run() {
                // The page is a separate activity started from the game activity; it neither
                // touches the dialog field nor registers the callback.
                if (SdkUnity.getGameActivity() != null) {
                    SdkUnity.getGameActivity()
                            .startActivity(new Intent(SdkUnity.getGameActivity(), PrivacyPolicyActivity.class));
                }
            }
        });
    }
}
