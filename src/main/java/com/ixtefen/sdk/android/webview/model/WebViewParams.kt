/*
 * Holds common WebView settings, applies them to a WebView and round-trips them through a Parcel.
 * applyTo pushes the cookie, zoom and media flags into the cookie manager and the WebView
 * settings, and the writer and Creator mirror each other field by field.
 */
package com.ixtefen.sdk.android.webview.model

import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView

import com.ixtefen.sdk.android.utils.CookieManagerCompat

/**
 * Common WebView parameters
 *
 * @property zoomByGesture whether to support zooming on WebView with gesture
 */
open class WebViewParams @JvmOverloads constructor(
    open val zoomByGesture: Boolean = false,
    open val supportCookie: Boolean = true,
    val deferredDisplay: Boolean = false,
    open val autoPlayMedia: Boolean = true,
) : Parcelable {

    internal fun applyTo(webView: WebView) {
        // Reads the property once into a local, so an overriding getter runs once and both cookie
        // calls get the same value.
        val supportCookie = supportCookie
        CookieManagerCompat.acceptCookie(supportCookie)
        CookieManagerCompat.acceptThirdPartyCookies(webView, supportCookie)

        with(webView.settings) {
            setSupportZoom(zoomByGesture)
            builtInZoomControls = zoomByGesture
            // The flag is inverted here: autoPlayMedia = true means media playback does not
            // require a user gesture.
            setMediaPlaybackRequiresUserGesture(!autoPlayMedia)
        }
    }

    override fun describeContents() = 0

    /**
     * Writes four 1/0 ints in the order the Creator reads them back.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (zoomByGesture) 1 else 0)
        out.writeInt(if (supportCookie) 1 else 0)
        out.writeInt(if (deferredDisplay) 1 else 0)
        out.writeInt(if (autoPlayMedia) 1 else 0)
    }

    class Creator : Parcelable.Creator<WebViewParams> {
        override fun createFromParcel(parcel: Parcel) = WebViewParams(
            zoomByGesture = parcel.readInt() != 0,
            supportCookie = parcel.readInt() != 0,
            deferredDisplay = parcel.readInt() != 0,
            autoPlayMedia = parcel.readInt() != 0,
        )

        override fun newArray(size: Int) = arrayOfNulls<WebViewParams?>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WebViewParams> = Creator()
    }
}
