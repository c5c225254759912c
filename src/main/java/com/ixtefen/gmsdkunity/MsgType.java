/*
 * Lists every callback message that the native side can send to the Unity game.
 * SdkUnity.sendToGame sends a constant's name() string as the message key, so renaming a constant
 * changes what the game receives. Reordering the constants does not change that string. Constants
 * are grouped by feature under the section comments. The shown code sends three of them:
 * OnShareCallback from ShareDelegate.doShare, OnSelectImageResult and OnSelectVideoResult from
 * ShareDelegate.onActivityResult, and OnShowExitDialog from SdkUnity.exitApp.
 */
package com.ixtefen.gmsdkunity;

public enum MsgType
{
    // SSO, USER & GUEST ACCOUNT
    OnLogin,
    OnLogout,
    OnRestoreLogin,
    /**
     * Sent once per share attempt with a BaseResult. On success its message holds the success
     * data. On failure it holds the error code and message.
     */
    OnShareCallback,
    OnGetGuestBindingTokenResult,
    OnFindBackGuestResult,
    OnSaveGuestResult,
    OnGetPlatformBindingInfoResult,
    OnGetPlatformBindingTokenResult,
    OnBindGuestSuccess,
    OnGetAvailableLoginPlatforms,
    GetUserInfoResult,
    GetPointBalanceResult,
    GetServerRecommendationResult,

    // PHONE
    RetrieveMobileNumInfoResult,
    GetOtpResult,
    VerifyOtpResult,
    BindOrUpdateMobileNumResult,
    UnBindMobileNumResult,

    // FRIEND
    OnLoadPlatformFriendGroups,
    OnLoadInGameFriendGroups,
    OnLoadFriendsInfo,
    OnInviteFriends,
    OnSendGameMessageToFriends,

    // FIREBASE
    RequestInAppReview,
    OnSubscribeTopicCallback,
    OnUnSubscribeTopicCallback,
    OnGetCurrentRegistrationToken,
    OnScheduleLocalNotificationCallback,
    OnRequestNotificationPermission,
    OnRequestExactLocalNotificationPermission,
    OnNotificationReceived,

    // 3PH BINDING
    GetBindInfoResult,
    BindSendOtpResult,
    VerifyBindOtpResult,
    CreateBindRequestResult,
    CreateUnbindRequestResult,
    CancelBindRequestResult,
    BindVerifyIdentifyResult,
    BindVerifyIdentifyWithSecondaryPasswordResult,
    CreateRebindRequestResult,
    SwapSendOtpResult,
    SwapVerifyOtpResult,
    OnSwapComplete,
    OnSwapAccountLogin,

    // PAYMENT
    OnGetRebateOptions,
    OnRedeemResultObtained,
    OnRedeemAll,
    OnPaymentOptionsLoaded,
    OnPaymentProcessed,
    OnScanGoogleInAppPurchaseInventoryResult,
    OnLoadEventConfigsResult,
    OnEventPaymentOptionsLoaded,
    OnEventPaymentProcessed,
    OnGetAppItems,
    OnGetPaymentCountryCode,

    // MSHOP
    OnGetMShopLink,
    OnOpenMShopInWebViewError,
    OnMShopClosed,
    OnOpenMShopInNativeBrowser,

    // ANNOUNCEMENT
    OnStartRequestAnnouncementsList,
    OnRequestAnnouncementCancelled,
    OnAnnouncementDialogShown,
    OnAnnouncementDialogClosed,
    OnAnnouncementRequestFinished,

    // SHARE
    OnSelectImageResult,
    OnSelectVideoResult,

    // WEBVIEW
    OnCaptureScreenshotCompletion,
    OnOpenCustomTabsCompletion,
    OnRunJavascriptCompletion,
    OnReceiveWebViewLog,
    OnJavaScriptPostMessage,
    OnJsCallbackResult,

    // GOOGLE PLAY GAMES
    OnSavePlayGamesToken,
    OnCheckPlayGamesSignInState,
    OnRecallPlayGamesLogin,

    // OTHERS
    OnRedemptionCodeResult,
    OnRegistrationFormDialogShown,
    OnRegistrationFormDialogClosed,
    OnRegistrationFormResult,
    OnGetUserVerificationInfo,
    OnUserIdentificationFormShown,
    OnUserIdentificationFormClosed,
    OnUserIdentificationFormResult,
    OnUserIdentificationAgeRangeResult,
    OnGetUserVerificationInfoResult,
    OnGetIdentificationFormRequirement,
    OnGetAntiAddictionInfoResult,
    OnGetAntiAddictionInfoTimeLimitReached,
    OnPrivacyPolicyAgreed,
    OnPrivacyPolicyRejected,
    OnMobileNumberBindCompleted,
    OnMobileNumberUnbindCompleted,
    OnMobileNumberGetInfoCompleted,
    /**
     * Sent with an empty BaseResult when the exit listener passed to SdkCore fires, so the game
     * shows its own exit dialog.
     */
    OnShowExitDialog
}
