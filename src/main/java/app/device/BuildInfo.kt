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
}
