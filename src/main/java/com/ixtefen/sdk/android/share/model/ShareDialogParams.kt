/*
 * Carries share dialog settings as a Parcelable so they can travel in Bundles and Intents.
 * writeToParcel and Creator.createFromParcel must handle the fields in the same order. Each
 * nullable text or number is preceded by an int flag: 0 for null and 1 for present.
 */
package com.ixtefen.sdk.android.share.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class ShareDialogParams(
    val text: ShareTextContent? = null,
    @DrawableRes val logoRes: Int,
    @ColorRes val sendButtonColorRes: Int,
    @StringRes val sendButtonStringRes: Int,
    val enableEditText: Boolean? = true,
    val maxCharCount: Int? = null,
    val imageUri: Uri? = null,
    val videoUri: Uri? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // With flag 1, the text's own fields follow, and ShareTextContent.CREATOR reads them back.
        if (text == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            text.writeToParcel(dest, flags)
        }

        dest.writeInt(logoRes)
        dest.writeInt(sendButtonColorRes)
        dest.writeInt(sendButtonStringRes)

        if (enableEditText == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            // The Boolean is stored as an int, so false becomes the pair 1, 0, while null is the
            // single 0.
            dest.writeInt(if (enableEditText) 1 else 0)
        }

        if (maxCharCount == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(maxCharCount)
        }

        // writeParcelable records null itself, so the Uris need no flag.
        dest.writeParcelable(imageUri, flags)
        dest.writeParcelable(videoUri, flags)
    }

    class Creator : Parcelable.Creator<ShareDialogParams> {
        override fun createFromParcel(parcel: Parcel): ShareDialogParams {
            // Named arguments are evaluated in the order written, which matches the write order.
            return ShareDialogParams(
                text = if (parcel.readInt() == 0) null else ShareTextContent.CREATOR.createFromParcel(parcel),
                logoRes = parcel.readInt(),
                sendButtonColorRes = parcel.readInt(),
                sendButtonStringRes = parcel.readInt(),
                enableEditText = if(parcel.readInt() == 0) null else (parcel.readInt() != 0),
                maxCharCount = if(parcel.readInt() == 0) null else parcel.readInt(),
                imageUri = parcel.readParcelable(ShareDialogParams::class.java.classLoader),
                videoUri = parcel.readParcelable(ShareDialogParams::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<ShareDialogParams?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareDialogParams> = Creator()
    }
}
