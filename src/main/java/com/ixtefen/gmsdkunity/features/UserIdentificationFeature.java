/*
 * Connects game requests for age range, region status, verification info and the identification
 * form to an AgeRangeManager created from the game activity. Each public request logs, forwards
 * the id with a callback, and returns nothing. The callback packs either the success data or the
 * failure error into a BaseResult subclass and sends it to the game under a fixed MsgType. The
 * nested Compatible classes copy SDK objects into public fields in the shapes the game reads.
 * setFakeAgeRangeResult builds an AgeRange locally and passes it to the manager's release.
 */
package com.ixtefen.gmsdkunity.features;

import app.callback.Result2;

import agerange.AgeRangeCallback;
import agerange.AgeRangeManager;
import agerange.IdentificationCallback;

import identity.AgeRange;
import identity.AntiAddictionInfo;
import identity.IdentificationFormRequirement;
import identity.RegistrationForm;
import identity.VerificationInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtefen.gmsdkunity.MsgType;
import com.ixtefen.gmsdkunity.SdkUnity;
import com.ixtefen.gmsdkunity.model.BaseResult;

public class UserIdentificationFeature {

    /**
     * Null when no game activity existed at construction; every request method then returns at
     * once.
     */
    private AgeRangeManager userIdentificationManager;

    /**
     * The manager is bound only once, to the activity present now; an activity that appears later
     * is not picked up by this instance.
     */
    public UserIdentificationFeature() {
        if (SdkUnity.getGameActivity() != null) {
            userIdentificationManager = new AgeRangeManager(SdkUnity.getGameActivity());
        }
    }

    public void getAntiAddictionInfo(String identificationId) {
        SdkUnity.log("getAntiAddictionInfo() called with: region = [" + identificationId + "]");
        // With no manager the game gets no message at all, neither a result nor an error.
        if (userIdentificationManager == null) return;
        // This request has two outcomes: a result, or a separate time-limit event.
        userIdentificationManager.requestAgeRange(identificationId, new AgeRangeCallback() {
            @Override
            public void onResult(@NonNull Result2 result) {
                GetAntiAddictionInfoResult getAntiAddictionInfoResult = new GetAntiAddictionInfoResult();
                // Exactly one of data or the MSDK error is filled, so the game can branch on which
                // one is set.
                if (result.isSuccess()) {
                    getAntiAddictionInfoResult.data = (AntiAddictionInfo) result.getSuccessData();
                } else {
                    getAntiAddictionInfoResult.setMSDKError(result.getFailureError());
                }
                SdkUnity.sendToGame(MsgType.OnGetAntiAddictionInfoResult, getAntiAddictionInfoResult);
            }

            @Override
            public void onTimeLimitReached() {
                // The time-limit event carries a plain string, not a result object, so the game
                // must handle it under its own message type.
                SdkUnity.sendToGame(MsgType.OnGetAntiAddictionInfoTimeLimitReached, "onTimeLimitReached");
            }
        });
    }

    public void getIdentificationFormRequirement(String identificationId) {
        SdkUnity.log("getIdentificationFormRequirement() called with: region = [" + identificationId + "]");
        if (userIdentificationManager == null) return;
        // Region status has a single outcome, so a lambda is enough; the success data is passed
        // through uncast to any compatible type.
        userIdentificationManager.requestRegionStatus(identificationId, result -> {
            GetIdentificationFormRequirementResult identificationFormRequirementResult = new GetIdentificationFormRequirementResult();

            if (result.isSuccess()) {
                identificationFormRequirementResult.data = (IdentificationFormRequirement) result.getSuccessData();
            } else {
                identificationFormRequirementResult.setMSDKError(result.getFailureError());
            }
            SdkUnity.sendToGame(MsgType.OnGetIdentificationFormRequirement, identificationFormRequirementResult);
        });

    }

    public void getUserVerificationInfo(String identificationId) {
        SdkUnity.log("getUserVerificationInfo() called with: region = [" + identificationId + "]");
        if (userIdentificationManager == null) return;
        userIdentificationManager.requestRegionInfo(identificationId, result -> {
            GetUserVerificationResult result1 = new GetUserVerificationResult();
            if (result.isSuccess()) {
                // The SDK VerificationInfo is not sent as is; it is converted so its string status
                // becomes a numeric code.
                result1.data = new CompatibleUserVerificationInfo((VerificationInfo) result.getSuccessData());
            } else {
                result1.setMSDKError(result.getFailureError());
            }
            SdkUnity.sendToGame(MsgType.OnGetUserVerificationInfoResult, result1);
        });
    }

    public void requestIdentification(String identificationId, boolean forceDisplayForm) {
        SdkUnity.log("requestIdentification() called with: locale = [" + identificationId + "], forceFormDisplay = [" + forceDisplayForm + "]");
        if (userIdentificationManager == null) return;
        // Each of the four form callbacks becomes its own message type, so the game may get shown,
        // result and closed events, as well as the age-range result, from one request.
        userIdentificationManager.fetchAgeRangeForLocale(identificationId, forceDisplayForm, new IdentificationCallback() {
            @Override
            public void onAgeRangeResult(@NonNull Result2 result) {
                CompatibleAgeRangeResult compatibleAgeRangeResult = new CompatibleAgeRangeResult();
                if (result.isSuccess()) {
                    // AgeRange is copied into CompatibleAgeRangeData, which keeps the nullable
                    // bounds as boxed Integers.
                    compatibleAgeRangeResult.data = new CompatibleAgeRangeData((AgeRange) result.getSuccessData()
                    );
                } else {
                    compatibleAgeRangeResult.setMSDKError(result.getFailureError());
                }
                SdkUnity.sendToGame(MsgType.OnUserIdentificationAgeRangeResult, compatibleAgeRangeResult);
            }

            @Override
            public void onFormClosed() {
                SdkUnity.sendToGame(MsgType.OnUserIdentificationFormClosed, "onFormClosed");
            }

            @Override
            public void onFormResult(@NonNull Result2 result) {
                CompatibleRegistrationFormResult result1 = new CompatibleRegistrationFormResult();
                if (result.isSuccess()) {
                    RegistrationForm registrationForm = (RegistrationForm) result.getSuccessData();
                    result1.data = new CompatibleRegistrationFormInfo(registrationForm);
                } else {
                    result1.setMSDKError(result.getFailureError());
                }
                SdkUnity.sendToGame(MsgType.OnUserIdentificationFormResult, result1);
            }

            @Override
            public void onFormShown() {
                SdkUnity.sendToGame(MsgType.OnUserIdentificationFormShown, "onFormShown");
            }
        });
    }

    public void setFakeAgeRangeResult(int verificationStatus, int ageLower, int ageUpper) {
        SdkUnity.log("setFakeAgeRangeResult() called with: verificationStatus = [" + verificationStatus + "], ageLower = [" + ageLower + "], ageUpper = [" + ageUpper + "]");

        // Without a manager the fake range is dropped without any message to the game.
        if (userIdentificationManager == null) return;
        // Negative bounds mean "no bound"
        @Nullable
        Integer ageLowerInt = ageLower >= 0 ? ageLower : null;
        @Nullable
        Integer ageUpperInt = ageUpper >= 0 ? ageUpper : null;
        // Example: arguments (1, 13, -1) give an AgeRange with status 1, lower bound 13 and upper
        // bound null.
        AgeRange fakeAgeRange = new AgeRange(verificationStatus, ageLowerInt, ageUpperInt);
        userIdentificationManager.release(fakeAgeRange);
    }

    /**
     * Flattens a RegistrationForm and its nested requirement into public fields for the game.
     */
    public static class CompatibleRegistrationFormInfo {
        public boolean hasUserSkipped;
        public boolean hasUserIdentified;
        public boolean wasFormDisplayed;
        public CompatibleBaseGameRequirement gameRequirement;

        public CompatibleRegistrationFormInfo(RegistrationForm registrationForm) {
            hasUserSkipped = registrationForm.isSkipped();
            hasUserIdentified = registrationForm.isIdentified();
            wasFormDisplayed = registrationForm.isFormDisplayed();
            // getRequirement() is called once per copied field, so it must return a non-null
            // requirement every time.
            gameRequirement = new CompatibleBaseGameRequirement();
            gameRequirement.isRequired = registrationForm.getRequirement().isRequired();
            gameRequirement.gameMinimumAge = registrationForm.getRequirement().getGameMinimumAge();
            gameRequirement.govMinimumAge = registrationForm.getRequirement().getGovMinimumAge();
            gameRequirement.isSkippable = registrationForm.getRequirement().isSkippable();
        }
    }

    public static class CompatibleRegistrationFormResult extends BaseResult {
        public CompatibleRegistrationFormInfo data;
    }

    /**
     * A null bound from the SDK stays null here, so the game can tell a missing bound from zero.
     */
    public static class CompatibleAgeRangeData {
        public int verificationStatus;
        public @Nullable Integer ageLower;
        public @Nullable Integer ageUpper;

        public CompatibleAgeRangeData(AgeRange ageRange) {
            verificationStatus = ageRange.getVerificationStatus();
            ageLower = ageRange.getAgeLower();
            ageUpper = ageRange.getAgeUpper();
        }
    }

    public static class CompatibleAgeRangeResult extends BaseResult {
        public CompatibleAgeRangeData data;
    }

    /**
     * Plain holder that CompatibleRegistrationFormInfo fills field by field.
     */
    public static class CompatibleBaseGameRequirement {
        public boolean isRequired;
        public int gameMinimumAge;
        public int govMinimumAge;
        public boolean isSkippable;
    }

    public static class CompatibleUserVerificationInfo {
        public String ageGroup;
        public int status;

        /**
         * Keeps the SDK's age group text as it is, but turns the status string into the game's
         * integer code.
         */
        public CompatibleUserVerificationInfo(VerificationInfo verificationInfo) {
            ageGroup = verificationInfo.getAgeGroup();
            String localStatus = verificationInfo.getStatus();

            // Numeric status codes expected by the game; unknown values map to 0
            switch (localStatus) {
                // Example: "VERIFYING" gives 2, and an unknown string such as "EXPIRED" falls to
                // the default. A null status throws NullPointerException, because Java's string
                // switch calls hashCode on it.
                case "VERIFIED_SUCCESS":
                    status = 1;
                    break;
                case "VERIFYING":
                    status = 2;
                    break;
                case "VERIFIED_FAILED":
                    status = 3;
                    break;
                case "UNVERIFIED":
                    status = 4;
                    break;
                default:
                    status = 0;
                    break;
            }
        }
    }

    /**
     * These result wrappers hold the raw SDK object in data; only the verification result holds a
     * converted type.
     */
    public static class GetAntiAddictionInfoResult extends BaseResult {
        public AntiAddictionInfo data;
    }

    public static class GetIdentificationFormRequirementResult extends BaseResult {
        public IdentificationFormRequirement data;
    }

    public static class GetUserVerificationResult extends BaseResult {
        public CompatibleUserVerificationInfo data;
    }
}
