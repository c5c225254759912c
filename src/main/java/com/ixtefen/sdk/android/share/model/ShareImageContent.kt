package com.ixtefen.sdk.android.share.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes

/******************大于1MB参数的问题
 *
 * 当object数量较多时，可能会出现Binder抛出DeadObjectException的情况
 *
 * 具体原因网上很多，主要就是由于该进程中的Binder事务缓冲区大于1MB(1024×1024byte)
 *
 * You're trying to transfer a file that is bigger than the buffer.
 * picture is too big. So try to send smaller files or through different ways.
 */


class ShareImageContent private constructor(
    val filePath: String?,
    @DrawableRes val imageRes: Int,
    val imageData: ByteArray?
) : ShareContent {

    // Path used internally for sharing; starts out as [filePath] and is not parcelled.
    internal var imageFilePath : String? = filePath

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match createFromParcel. A null imageData round-trips as null because
     * createByteArray returns null for it.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(filePath)
        dest.writeInt(imageRes)
        dest.writeByteArray(imageData)
    }

    /**
     * Any of the three sources may be set, or none. build() does no validation, so check the
     * result with isInvalid(). An imageRes of 0 means no resource.
     */
    class Builder {
        private var filePath: String? = null
        @DrawableRes private var imageRes: Int = 0
        private var imageData: ByteArray? = null

        fun imageRes(imageRes: Int) = apply { this.imageRes = imageRes }
        fun imageData(imageData: ByteArray) = apply { this.imageData = imageData }
        fun filePath(filePath: String) = apply { this.filePath = filePath }
        fun build() = ShareImageContent(
            filePath = filePath,
            imageRes = imageRes,
            imageData = imageData
        )
    }

    class Creator : Parcelable.Creator<ShareImageContent> {
        /**
         * Reads back the values in the order writeToParcel wrote them.
         */
        override fun createFromParcel(parcel: Parcel): ShareImageContent {
            return ShareImageContent(
                filePath = parcel.readString(),
                imageRes = parcel.readInt(),
                imageData = parcel.createByteArray())
        }

        override fun newArray(size: Int): Array<ShareImageContent?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareImageContent> = Creator()
    }
}
