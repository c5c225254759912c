/*
 * Carries the parameters of one purchase request as a Parcelable. Instances come only from
 * Builder.build() or the parcel Creator. newBuilder() copies every field into a Builder for
 * editing, optionally overlaid with a PaymentInfoRequestParams. writeToParcel and createFromParcel
 * must keep the same field order and encodings.
 */
package com.ixtefen.sdk.android.payment.model

import android.os.Parcel
import android.os.Parcelable
import app.payment.billing.PaymentItem as Denomination
import com.ixtefen.sdk.android.utils.LocaleUtils
import java.util.Locale

class PurchaseRequestParams private constructor(
    val serverId: Long,
    val roleId: Long,
    val locale: Locale,
    val isOfferPersonalized: Boolean,
    val denomination: Denomination,
    val region: String,
    val eventTxnId: String,
    val topupLimit: Int?,
) : Parcelable {

    fun newBuilder(): Builder {
        return Builder(this)
    }

    /**
     * Takes the account, locale, offer, limit and region fields from params, while keeping this
     * request's denomination and eventTxnId.
     */
    fun newBuilder(params: PaymentInfoRequestParams): Builder {
        return newBuilder().apply {
            serverId = params.serverId
            roleId = params.roleId
            locale = params.locale
            isOfferPersonalized = params.isOfferPersonalized
            topupLimit = params.topupLimit
            region = params.region
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(serverId)
        writeLong(roleId)
        writeSerializable(locale)
        // Booleans travel as 1 or 0; the reader treats any non-zero value as true.
        writeInt(if (isOfferPersonalized) 1 else 0)
        denomination.writeToParcel(dest, flags)
        writeString(region)
        writeString(eventTxnId)
        // Presence flag followed by the value
        val limit = topupLimit
        // A null limit writes only 0, while a limit of 5 writes 1 then 5; the reader checks the
        // flag before reading the value.
        if (limit == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(limit)
        }
    }

    class Creator : Parcelable.Creator<PurchaseRequestParams> {
        /**
         * readString()!! throws if a string comes back null; writeToParcel always writes region
         * and eventTxnId from non-null properties.
         */
        override fun createFromParcel(parcel: Parcel): PurchaseRequestParams = PurchaseRequestParams(
            parcel.readLong(),
            parcel.readLong(),
            parcel.readSerializable() as Locale,
            parcel.readInt() != 0,
            Denomination.CREATOR.createFromParcel(parcel),
            parcel.readString()!!,
            parcel.readString()!!,
            if (parcel.readInt() != 0) parcel.readInt() else null,
        )

        override fun newArray(size: Int): Array<PurchaseRequestParams?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PurchaseRequestParams> = Creator()
    }

    class Builder(
        val denomination: Denomination,
    ) {
        var serverId: Long = 0L
        var roleId: Long = 0L
        var locale: Locale = LocaleUtils.getDefaultLocale()
        var isOfferPersonalized: Boolean = false
        var region: String = ""
        var eventTxnId: String = ""
            /**
             * eventTxnId can be assigned only inside this module; other callers get one only by
             * copying an existing request.
             */
            internal set

        var topupLimit: Int? = null

        constructor(param: PurchaseRequestParams) : this(param.denomination) {
            serverId = param.serverId
            roleId = param.roleId
            locale = param.locale
            isOfferPersonalized = param.isOfferPersonalized
            eventTxnId = param.eventTxnId
            region = param.region
            topupLimit = param.topupLimit
        }

        fun build(): PurchaseRequestParams = PurchaseRequestParams(
            serverId = serverId,
            roleId = roleId,
            locale = locale,
            isOfferPersonalized = isOfferPersonalized,
            denomination = denomination,
            region = region.ifEmpty { LocaleUtils.getDefaultDeviceCountry() }.uppercase(Locale.ROOT),
            eventTxnId = eventTxnId,
            topupLimit = topupLimit,
        )
    }
}
