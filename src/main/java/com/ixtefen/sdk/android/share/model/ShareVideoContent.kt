/*
 * Parcelable video payload identified by a file path or a raw resource id, made through Builder or
 * rebuilt from a Parcel by Creator. Only videoPath and videoRes are parcelled, in that order, so
 * videoFilePath resets to videoPath after a round trip.
 */
package com.ixtefen.sdk.android.share.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.RawRes

class ShareVideoContent private constructor(
    val videoPath : String?,
    @RawRes val videoRes : Int
) :
    ShareContent {
    // Path used internally for sharing; starts out as [videoPath] and is not parcelled.
    internal var videoFilePath: String? = videoPath

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(videoPath)
        dest.writeInt(videoRes)
    }

    class Builder {
        private var videoPath: String? = null
        /**
         * 0 means no resource, and isInvalid checks it together with an empty path.
         */
        @RawRes private var videoRes: Int = 0

        fun videoPath(videoPath: String) = apply { this.videoPath = videoPath }
        fun videoRes(videoRes: Int) = apply { this.videoRes = videoRes }
        fun build() = ShareVideoContent(
            videoPath = videoPath,
            videoRes = videoRes
        )
    }

    class Creator : Parcelable.Creator<ShareVideoContent> {
        override fun createFromParcel(parcel: Parcel): ShareVideoContent {
            return ShareVideoContent(
                videoPath = parcel.readString(),
                videoRes = parcel.readInt())
        }

        override fun newArray(size: Int): Array<ShareVideoContent?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareVideoContent> = Creator()
    }
}
