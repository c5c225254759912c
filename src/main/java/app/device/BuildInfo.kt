package app.device

import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.ixtefen.sdk.android.utils.ResourceUtils

/**
 * The app's build settings as the SDK reads them: the manifest's meta-data, through
 * MetaDataProvider.
 */
object BuildInfo {
    /** The channel the app was built for (meta-data com.ixtefen.sdk.ApplicationSourceId). */
    @JvmStatic
    fun getBuildNumber(): Int = MetaDataProvider.getChannelSource()

    /** The app id from the manifest (meta-data com.ixtefen.sdk.applicationId). */
    @JvmStatic
    fun getAppId(): Int = MetaDataProvider.getAppIdInt()

    /** The key requests are signed with: the configured app key, else the manifest's. */
    @JvmStatic
    fun signingKey(): String = MetaDataProvider.getAppKey()

    /** The payment channel the app sells through (meta-data com.ixtefen.sdk.payment.platformId). */
    @JvmStatic
    fun channelId(): Int = MetaDataProvider.getPaymentPlatformId()

    /** The "<appId>" part put in front of production hosts. */
    @JvmStatic
    fun environmentPrefix(): String = MetaDataProvider.getAppId()

    /** The policy pages' addresses, from the app's string resources (empty when absent). */
    @JvmStatic
    fun getUserAgreementUrl(): String = ResourceUtils.getStringResourceValue("user_agreement_url")

    @JvmStatic
    fun getPrivacyPolicyUrl(): String = ResourceUtils.getStringResourceValue("privacy_policy_url")

    @JvmStatic
    fun getChildrenPolicyUrl(): String = ResourceUtils.getStringResourceValue("children_privacy_policy_url")

    @JvmStatic
    fun getThirdPartySdkUrl(): String = ResourceUtils.getStringResourceValue("third_party_sdk_disclosure_url")

    /** The activity the privacy screen hands over to once agreed (string privacy_policy_next_activity). */
    @JvmStatic
    fun launcherClass(): String = ResourceUtils.getStringResourceValue("privacy_policy_next_activity")

    /** The Facebook app id (meta-data com.facebook.sdk.ApplicationId), sent as source_application. */
    @JvmStatic
    fun sourceApplication(): String = MetaDataProvider.getFacebookAppId()

    /** The TikTok client key (meta-data com.ixtefen.sdk.tiktok_client_key). */
    @JvmStatic
    fun clientKey(): String = MetaDataProvider.getTiktokClientKey()

    /** The game's client id at the OAuth server: its app id (meta-data com.ixtefen.sdk.applicationId). */
    @JvmStatic
    fun getClientId(): String = MetaDataProvider.getAppId()

    /** The game's client secret at the OAuth server: its app key. */
    @JvmStatic
    fun getClientSecret(): String = MetaDataProvider.getAppKey(false)

    /** The channel source sent with a token exchange. */
    @JvmStatic
    fun getSourceId(): Int = MetaDataProvider.getChannelSource()

    /** Whether the manifest names a Play Games app id. */
    @JvmStatic
    fun isGamesAppIdValid(): Boolean = MetaDataProvider.hasGooglePlayGameAppId()

    /** The OAuth client id Play Games grants server-side access for. */
    @JvmStatic
    fun getGamesClientId(): String = MetaDataProvider.getGooglePlayGamesClientId()
}
