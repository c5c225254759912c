/*
 * Drives the registration form and the verification-info lookup through one
 * RegistrationFormManager. Either getUserVerificationInfo or openForm creates that manager on
 * first use, and later calls reuse it. closeForm only acts once the manager exists, so calling it
 * first does nothing. Results reach the game through SdkUnity.sendToGame, and the form's shown,
 * closed and result events are each sent as their own message.
 */
package com.ixtefen.gmsdkunity.features;

import app.callback.Result2;

import identity.RegistrationFormInfo;
import identity.VerificationInfo;

import app.device.LocaleUtils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ixtefen.gmsdkunity.MsgType;
import com.ixtefen.gmsdkunity.SdkUnity;

import java.util.Locale;

import registration.RegistrationFormCallback;
import app.registration.RegistrationFormManager;

public class RegistrationFormFeature {
    /**
     * The manager is bound to the game activity present when it was first created, and later calls
     * keep using that instance.
     */
    RegistrationFormManager manager;

    public void closeForm() {
        if (manager != null) {
            manager.dismissDialog();
        }
    }

    public void getUserVerificationInfo(String provider) {
        SdkUnity.log("getUserVerificationInfo() called with: region = [" + provider + "]");
        if (manager == null) {
            manager = new RegistrationFormManager(SdkUnity.getGameActivity());
        }
        manager.requestVerificationInfo(provider, result -> {
            UserIdentificationFeature.GetUserVerificationResult getUserVerificationResult = new UserIdentificationFeature.GetUserVerificationResult();
            if (result.isSuccess()) {
                // The VerificationInfo is wrapped in UserIdentificationFeature's compatible type
                // before it is sent.
                getUserVerificationResult.data = new UserIdentificationFeature.CompatibleUserVerificationInfo((VerificationInfo) result.getSuccessData());
            } else {
                getUserVerificationResult.setMSDKError(result.getFailure());
            }
            SdkUnity.sendToGame(MsgType.OnGetUserVerificationInfo, getUserVerificationResult);
        });
    }

    public void openForm(String provider, String locale, boolean shouldRender) {
        SdkUnity.log("openForm() called with: region = [" + provider + "], locale = [" + locale + "], forceDisplay = [" + shouldRender + "]");
        if (manager == null) {
            manager = new RegistrationFormManager(SdkUnity.getGameActivity());
        }
        // All three callbacks share this one result object, so the shown and closed messages carry
        // whatever data or error onResult has already set. A close that follows a successful
        // result still contains that result.
        final UserIdentificationFeature.CompatibleRegistrationFormResult gopResult = new UserIdentificationFeature.CompatibleRegistrationFormResult();
        Locale targetLocale = LocaleUtils.INSTANCE.getCurrentLocale();
        // Only a two-part locale replaces the current one. "zh_TW" becomes Locale("zh", "TW"),
        // while "en", "en_US_POSIX" or an empty string keep LocaleUtils' current locale.
        if (!TextUtils.isEmpty(locale)) {
            String[] localeArr = locale.split("_");
            if (localeArr.length == 2) {
                targetLocale = new Locale(localeArr[0], localeArr[1]);
            }
        }
        manager.showRegistrationDialog(provider, targetLocale, shouldRender, new RegistrationFormCallback() {
            @Override
            public void onDialogClosed() {
                SdkUnity.sendToGame(MsgType.OnRegistrationFormDialogClosed, gopResult);
            }

            @Override
            public void onDialogShown() {
                SdkUnity.sendToGame(MsgType.OnRegistrationFormDialogShown, gopResult);
            }

            @Override
            public void onResult(@NonNull Result2<? extends RegistrationFormInfo> result) {
                if (result.isSuccess()) {
                    gopResult.data = new UserIdentificationFeature.CompatibleRegistrationFormInfo(result.getSuccessData());
                } else {
                    gopResult.setMSDKError(result.getFailure());
                }
                SdkUnity.sendToGame(MsgType.OnRegistrationFormResult, gopResult);
            }
        });
    }
}
