/*
 * Describes a share request for an external app's share activity. It turns its fields into the
 * extras bundle that the launcher attaches to the intent, checks that the media count suits the
 * share format, and travels between components as a Parcelable. writeToParcel and createFromParcel
 * must keep the same field order, with the format stored by enum name.
 */
package app.share4

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.share.media.MediaContent
import sharebase.BaseShareRequest

// Type 3: used by Tiktok OpenSdk
internal data class ShareRequest(
    val clientKey: String,
    val mediaContent: MediaContent,
    val shareFormat: ShareFormat,
    val packageName: String,
    val resultActivityFullPath: String
) : BaseShareRequest(), Parcelable {

    override fun getType() = 3

    /**
     * Starts from the base request bundle, built with an SDK name and version label, then adds the
     * caller details and the media entries flattened in with putAll.
     */
    fun toBundle(): Bundle {
        return super.buildBundle(
            "TikTok-Open-Android-SDK-Share",
            "2.2.0"
        ).apply {
            putString("_aweme_open_sdk_params_client_key", clientKey)
            putAll(mediaContent.toBundle())
            putInt("_aweme_open_sdk_params_share_format", shareFormat.value)
            putString("_aweme_open_sdk_params_caller_package", packageName)
            putString("_aweme_open_sdk_params_caller_local_entry", resultActivityFullPath)
        }
    }

    fun isValid(): Boolean {
        return when(shareFormat) {
            // The green-screen format needs exactly one media path, so two paths fail; other
            // formats pass whenever hasMediaPaths does.
            ShareFormat.GREEN_SCREEN -> mediaContent.mediaPaths.size == 1
            else -> mediaContent.hasMediaPaths()
        }
    }

    override fun describeContents(): Int  = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(clientKey)
            writeParcelable(mediaContent, flags)
            writeString(shareFormat.name)
            writeString(packageName)
            writeString(resultActivityFullPath)
        }
    }

    class ShareRequestCreator : Parcelable.Creator<ShareRequest> {
        override fun createFromParcel(parcel: Parcel): ShareRequest {
           return parcel.run {
                ShareRequest(
                    parcel.readString()!!,
                    readParcelable<MediaContent>(ShareRequest::class.java.classLoader)!!,
                    ShareFormat.valueOf(readString()!!),
                    readString()!!,
                    readString()!!
                )
            }
        }
        override fun newArray(size: Int) = arrayOfNulls<ShareRequest>(size)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ShareRequest> = ShareRequestCreator()
    }

}
