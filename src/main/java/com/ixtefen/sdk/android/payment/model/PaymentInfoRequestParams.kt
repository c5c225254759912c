/*
 * Carries the parameters of a payment info request as a Parcelable. The constructor is private, so
 * instances come only from Builder, which fills in the region and derives the rebate fields, or
 * from CREATOR, which rebuilds them from a Parcel. writeToParcel and createFromParcel must keep
 * the same field order and encodings, because Parcel values are read back by position.
 */
package com.ixtefen.sdk.android.payment.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.utils.LocaleUtils
import java.util.Locale

class PaymentInfoRequestParams private constructor(
    val serverId: Long,
    val roleId: Long,
    val locale: Locale,
    val localizeProductPrice: Boolean,
    val itemIds: List<String>,
    val appItemIds:List<String>,
    val rebateIds: List<String>,
    val region: String,
    val isOfferPersonalized: Boolean,
    val topupLimit: Int?,
    val filterNonRebateOptions: Boolean,
    val requireRebateCardsInfo: Boolean
) : Parcelable {

    override fun describeContents() = 0

    /**
     * Booleans go out as 0 or 1 ints and the locale goes through Java serialization; each write
     * here has a matching read in Creator at the same position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(serverId)
        dest.writeLong(roleId)
        dest.writeSerializable(locale)
        dest.writeInt(if (localizeProductPrice) 1 else 0)
        dest.writeStringList(itemIds)
        dest.writeStringList(appItemIds)
        dest.writeStringList(rebateIds)
        dest.writeString(region)
        dest.writeInt(if (isOfferPersonalized) 1 else 0)
        // A nullable Int is written as a presence flag, then the value: 50 becomes 1, 50, while
        // null becomes a single 0, since the inner write runs before the outer one.
        dest.writeInt(topupLimit?.let {
            dest.writeInt(1)
            it
        } ?: 0)
        dest.writeInt(if (filterNonRebateOptions) 1 else 0)
        dest.writeInt(if (requireRebateCardsInfo) 1 else 0)
    }

    class Builder {
        var serverId: Long = 0L
        var roleId: Long = 0L
        var locale: Locale = LocaleUtils.getDefaultLocale()
        var localizeProductPrice = false
        var itemIds = listOf<String>()
        var appItemIds = listOf<String>()
        /**
         * Values 0 and -1 act as flags for build, not as ids.
         */
        var rebateId: Long = 0L
        var rebateIds = listOf<String>()
        var region = ""
        var isOfferPersonalized: Boolean = false
        var topupLimit: Int? = null

        fun build() : PaymentInfoRequestParams {
            // A non-empty rebateIds list is used as given; otherwise a rebateId other than 0 or -1
            // becomes a one-element list, so 42 gives ["42"].
            val computedRebateIds = if (rebateIds.isEmpty()
                && rebateId != 0L
                && rebateId != -1L) listOf(rebateId.toString()) else rebateIds
            // An empty region falls back to the device country, uppercased with Locale.ROOT so the
            // result does not depend on the device locale; rebateId 0 sets filterNonRebateOptions
            // and -1 sets requireRebateCardsInfo, even when rebateIds was set.
            return PaymentInfoRequestParams(
                serverId, roleId, locale, localizeProductPrice, itemIds, appItemIds, computedRebateIds,
                (if (region.isEmpty()) LocaleUtils.getDefaultDeviceCountry() else region).uppercase(Locale.ROOT),
                isOfferPersonalized, topupLimit,
                filterNonRebateOptions = rebateId == 0L,
                requireRebateCardsInfo = rebateId == -1L
            )
        }
    }

    class Creator : Parcelable.Creator<PaymentInfoRequestParams> {
        override fun createFromParcel(parcel: Parcel): PaymentInfoRequestParams {
            // Reads fields in writeToParcel order; the list and region reads throw if they come
            // back null.
            return PaymentInfoRequestParams(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readSerializable() as Locale,
                parcel.readInt() != 0,
                parcel.createStringArrayList()!!,
                parcel.createStringArrayList()!!,
                parcel.createStringArrayList()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                if (parcel.readInt() !=0) parcel.readInt() else null,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<PaymentInfoRequestParams?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<PaymentInfoRequestParams> = Creator()
    }
}
