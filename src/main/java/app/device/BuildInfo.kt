package app.device

import com.ixtefen.sdk.android.utils.MetaDataProvider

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

    /** The "<appId>" part put in front of production hosts. */
    @JvmStatic
    fun environmentPrefix(): String = MetaDataProvider.getAppId()

    /** The Facebook app id (meta-data com.facebook.sdk.ApplicationId), sent as source_application. */
    @JvmStatic
    fun sourceApplication(): String = MetaDataProvider.getFacebookAppId()

    /** The TikTok client key (meta-data com.ixtefen.sdk.tiktok_client_key). */
    @JvmStatic
    fun clientKey(): String = MetaDataProvider.getTiktokClientKey()
}
