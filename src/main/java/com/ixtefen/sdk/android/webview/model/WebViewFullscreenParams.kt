/*
 * Holds the settings for the fullscreen in-app browser screen and carries them across Activity or
 * process boundaries as a Parcel. It extends the common WebView parameters and always passes false
 * for deferredDisplay. Its zoom, cookie and media flags override the base properties, so
 * base-class code such as applyTo reads these values. The nested system bar config writes and
 * reads its own part of the Parcel, and the outer writer places that part in the middle of its own
 * fields, so both writers and both Creators must keep the same field order.
 */
package com.ixtefen.sdk.android.webview.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Parameters for [com.ixtefen.sdk.android.webview.ui.WebViewActivity]
 *
 * @property overlayControlBar whether to overlay control bar or not
 * @property hideOpenInBrowser whether to disable the 'Open in browser' feature
 */
class WebViewFullscreenParams @JvmOverloads constructor(
    val overlayControlBar: Boolean = false,
    val hideOpenInBrowser: Boolean = false,
    val systemBarConfig: SystemBarConfig = SystemBarConfig(),
    override val zoomByGesture: Boolean = true,
    override val supportCookie: Boolean = true,
    override val autoPlayMedia: Boolean = true
) : WebViewParams(
    zoomByGesture = zoomByGesture,
    supportCookie = supportCookie,
    deferredDisplay = false,
    autoPlayMedia = autoPlayMedia
) {

    /**
     * These params place the in-app browser's navigation bar along the bottom only.
     */
    val isBottomNavigationBar: Boolean
        get() = true

    /**
     * Configuration of the system bars
     */
    class SystemBarConfig @JvmOverloads constructor(
        val hideStatusBar: Boolean = false,
        val hideNavigationBar: Boolean = false,
        val behavior: SystemBarBehavior = SystemBarBehavior.SHOW_TRANSIENT_BARS_BY_SWIPE
    ) : Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(if (hideStatusBar) 1 else 0)
            out.writeInt(if (hideNavigationBar) 1 else 0)
            // The behavior is stored by constant name, not by its int value, so renaming a
            // constant breaks reading parcels written under the old name, because valueOf throws
            // IllegalArgumentException.
            out.writeString(behavior.name)
        }

        class Creator : Parcelable.Creator<SystemBarConfig> {
            /**
             * Reads fields in the exact order writeToParcel wrote them; any nonzero int reads as
             * true, and a null behavior string throws NullPointerException through the !!
             * assertion.
             */
            override fun createFromParcel(parcel: Parcel) = SystemBarConfig(
                hideStatusBar = parcel.readInt() != 0,
                hideNavigationBar = parcel.readInt() != 0,
                behavior = SystemBarBehavior.valueOf(parcel.readString()!!)
            )

            override fun newArray(size: Int) = arrayOfNulls<SystemBarConfig?>(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SystemBarConfig> = Creator()
        }
    }

    /**
     * The enum class that establishes the behavior of the system bars when the user interacts with
     * the screen.
     */
    enum class SystemBarBehavior(val value: Int) {
        SHOW_BARS_BY_TOUCH(0),

        SHOW_BARS_BY_SWIPE(1),

        SHOW_TRANSIENT_BARS_BY_SWIPE(2)
    }

    /**
     * The field order here must match Creator.createFromParcel below, with the system bar config's
     * two ints and one string between hideOpenInBrowser and zoomByGesture; deferredDisplay is not
     * written because this class always passes false for it.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (overlayControlBar) 1 else 0)
        out.writeInt(if (hideOpenInBrowser) 1 else 0)
        systemBarConfig.writeToParcel(out, flags)
        out.writeInt(if (zoomByGesture) 1 else 0)
        out.writeInt(if (supportCookie) 1 else 0)
        out.writeInt(if (autoPlayMedia) 1 else 0)
    }

    class Creator : Parcelable.Creator<WebViewFullscreenParams> {
        override fun createFromParcel(parcel: Parcel) = WebViewFullscreenParams(
            overlayControlBar = parcel.readInt() != 0,
            hideOpenInBrowser = parcel.readInt() != 0,
            systemBarConfig = SystemBarConfig.CREATOR.createFromParcel(parcel),
            zoomByGesture = parcel.readInt() != 0,
            supportCookie = parcel.readInt() != 0,
            autoPlayMedia = parcel.readInt() != 0
        )

        override fun newArray(size: Int) = arrayOfNulls<WebViewFullscreenParams?>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WebViewFullscreenParams> = Creator()
    }
}
