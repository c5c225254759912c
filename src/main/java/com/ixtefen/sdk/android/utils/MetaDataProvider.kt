/*
 * Reads SDK and third-party settings from the metadata Bundle returned by PackageManagerUtils.
 * Each setting has its own key constant. Every public getter goes through getIntegerMetadata or
 * getStringMetadata. When a key is mandatory, those helpers throw IllegalStateException through
 * checkMetadata if the value is missing or invalid. This object caches nothing, so every call
 * reads the bundle again.
 */
package com.ixtefen.sdk.android.utils

import com.ixtefen.sdk.android.MSDK
import app.net.helpers.toIntOrElse

object MetaDataProvider {

    /**
     * Also the default of getIntegerMetadata, so a missing mandatory integer comes back as -1 and
     * fails the >= 0 check.
     */
    const val INVALID_APPLICATION_ID = -1

    private const val FACEBOOK_APPLICATION_ID = "com.facebook.sdk.ApplicationId"
    private const val MSDK_VARIANT_PROPERTY = "com.ixtefen.sdk.applicationVariant"
    private const val MSDK_APPLICATION_ID = "com.ixtefen.sdk.applicationId"
    private const val MSDK_APPLICATION_KEY = "com.ixtefen.sdk.applicationKey"
    private const val MSDK_CHANNEL_SOURCE = "com.ixtefen.sdk.ApplicationSourceId"
    private const val MSDK_PUSH_APP_KEY = "com.ixtefen.sdk.push.APP_KEY"
    private const val MSDK_PAYMENT_PLATFORM_ID = "com.ixtefen.sdk.payment.platformId"
    private const val TWITTER_KEY = "com.ixtefen.sdk.twitter.key"
    private const val TWITTER_SECRET = "com.ixtefen.sdk.twitter.secret"
    private const val GOOGLE_PLAY_GAMES_APP_ID = "com.google.android.gms.games.APP_ID"
    private const val GOOGLE_PLAY_GAMES_OAUTH_CLIENT_ID = "com.ixtefen.sdk.gms.games.OAUTH_CLIENT_ID"
    private const val GOOGLE_CLIENT_ID = "com.ixtefen.sdk.google_client_id"
    private const val TIKTOK_CLIENT_KEY = "com.ixtefen.sdk.tiktok_client_key"
    private const val LINE_CHANNEL_ID = "com.ixtefen.sdk.line.channelId"
    private const val HUAWEI_APP_ID = "com.huawei.hms.client.appid"

    private fun checkMetadata(value: Boolean, key: String) =
        check(value) { "Forget add <meta-data android:name=\"$key\" android:value=\"xxx\"/> in your AndroidManifest?" }

    /**
     * Bundle.getInt returns defaultValue when the key is missing or is not an int. For mandatory
     * keys any negative result throws; for example, a missing key with the default gives -1 and
     * fails.
     */
    private fun getIntegerMetadata(key: String, defaultValue: Int = INVALID_APPLICATION_ID, mandatory: Boolean = true): Int =
        PackageManagerUtils.getMetaDataBundle().getInt(key, defaultValue).also {
            if (mandatory) {
                checkMetadata(it >= 0, key)
            }
        }

    /**
     * A missing key becomes an empty string. Mandatory keys then throw, and optional ones return
     * the empty string.
     */
    private fun getStringMetadata(key: String, mandatory: Boolean = true): String =
        PackageManagerUtils.getMetaDataBundle().getString(key).orEmpty().also { metadata ->
            if (mandatory) {
                checkMetadata(metadata.isNotEmpty(), key)
            }
        }

    fun getAppId(): String = "${getIntegerMetadata(MSDK_APPLICATION_ID)}"

    fun getAppIdInt(): Int = getAppId().toIntOrElse(INVALID_APPLICATION_ID)

    /**
     * A non-empty appKey from MSDK.configs wins, and the metadata is not read at all. With
     * mandatory = false, a missing key returns an empty string.
     */
    fun getAppKey(mandatory: Boolean = true): String =
        MSDK.configs.appKey.ifEmpty { getStringMetadata(MSDK_APPLICATION_KEY, mandatory) }

    fun getAppVariant(): String = getStringMetadata(MSDK_VARIANT_PROPERTY, mandatory = false)

    /**
     * The default of 2 passes the mandatory check, so a missing key yields 2. Only an explicit
     * negative value throws.
     */
    fun getChannelSource(): Int = getIntegerMetadata(MSDK_CHANNEL_SOURCE, defaultValue = 2)

    fun getFacebookAppId(): String = getStringMetadata(FACEBOOK_APPLICATION_ID)

    fun getPushAppKey(): String = getStringMetadata(MSDK_PUSH_APP_KEY)

    fun getTwitterKey(): String = getStringMetadata(TWITTER_KEY)

    fun getTwitterSecret(): String = getStringMetadata(TWITTER_SECRET)

    fun hasGooglePlayGameAppId(): Boolean = getStringMetadata(GOOGLE_PLAY_GAMES_APP_ID, mandatory = false).isNotEmpty()

    fun getGooglePlayGamesClientId(): String = getStringMetadata(GOOGLE_PLAY_GAMES_OAUTH_CLIENT_ID)

    fun getGoogleClientId(): String = getStringMetadata(GOOGLE_CLIENT_ID)

    fun getPaymentPlatformId(): Int = getIntegerMetadata(MSDK_PAYMENT_PLATFORM_ID)

    fun getTiktokClientKey(): String = getStringMetadata(TIKTOK_CLIENT_KEY)

    /**
     * Read as an integer, so a value stored as text falls back to -1 and throws.
     */
    fun getLineChannelId(): String = "${getIntegerMetadata(LINE_CHANNEL_ID)}"

    fun getHuaweiAppId(): String = getStringMetadata(HUAWEI_APP_ID)
}
