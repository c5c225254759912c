/*
 * Models one purchasable denomination and lets it pass between components as a Parcelable.
 * Instances are immutable: withOverrides produces a copy with selected display and event fields
 * replaced. writeToParcel and PaymentItemCreator must handle fields in exactly the same order,
 * including the nested Subscription, which is written inline after a presence marker. Subscription
 * carries status and introductory-offer data and maps status codes from the response to
 * SubscriptionStatus.
 */
package app.payment.billing

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.payment.api.response.PricingResponse

/**
 * Only the last five parameters have defaults, so callers can leave out the subscription, price
 * code, event id, expiry and override flag; validUntil defaults to -1.
 */
class PaymentItem(
    val name: String,
    val itemId: String,
    val quantity: Int,
    val iconUrl: String,
    val price: String,
    @get:JvmName("isAvailable") val available: Boolean,
    val pointAmount: Int,
    val bonusAmount: Int,
    val priceMicros: Long,
    val startTime: Long,
    val pointName: String,
    val subscription: Subscription? = null,
    val priceCode: String = "",
    val eventId: String = "",
    val validUntil: Long = -1,
    @get:JvmName("isPriceOverride") val priceOverride: Boolean = false,
) : Parcelable {

    fun hasSubscription(): Boolean {
        return subscription != null
    }

    /**
     * Builds a copy in which each non-null argument replaces the matching field and each null
     * argument keeps the current value, so a field cannot be cleared through this method. For
     * example, withOverrides(price = "0.99") gives a copy with price "0.99" and priceOverride
     * true, with every other field unchanged.
     */
    fun withOverrides(
        itemName: String? = null,
        price: String? = null,
        priceCode: String? = null,
        eventId: String? = null,
        validUntil: Long? = null,
    ): PaymentItem {
        val name = itemName ?: name
        val itemId = itemId
        val quantity = quantity
        val iconUrl = iconUrl
        // Only the display string changes; priceMicros keeps the original amount even when the
        // price text is overridden.
        val formattedPrice = price ?: this.price
        val available = available
        val pointAmount = pointAmount
        val bonusAmount = bonusAmount
        val priceMicros = priceMicros
        val startTime = startTime
        val pointName = pointName
        val subscription = subscription
        val priceCode = priceCode ?: this.priceCode
        val eventId = eventId ?: this.eventId
        val validUntil = validUntil ?: this.validUntil
        // Once a price has been overridden the flag stays set
        val priceOverride = price != null || this.priceOverride
        return PaymentItem(
            name = name,
            itemId = itemId,
            quantity = quantity,
            iconUrl = iconUrl,
            price = formattedPrice,
            available = available,
            pointAmount = pointAmount,
            bonusAmount = bonusAmount,
            priceMicros = priceMicros,
            startTime = startTime,
            pointName = pointName,
            subscription = subscription,
            priceCode = priceCode,
            eventId = eventId,
            validUntil = validUntil,
            priceOverride = priceOverride
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the fields in constructor order, turning booleans into 1 or 0 ints and putting a 1 or
     * 0 marker before the optional subscription. createFromParcel reads them back in this exact
     * sequence, so adding or reordering a field here needs the same change there.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeString(itemId)
        writeInt(quantity)
        writeString(iconUrl)
        writeString(price)
        writeInt(if (available) 1 else 0)
        writeInt(pointAmount)
        writeInt(bonusAmount)
        writeLong(priceMicros)
        writeLong(startTime)
        writeString(pointName)
        if (subscription == null) {
            writeInt(0)
        } else {
            writeInt(1)
            // The subscription is written into the same parcel rather than as a separate
            // parcelable, so the reader calls Subscription.CREATOR directly after reading the
            // marker.
            subscription.writeToParcel(this, flags)
        }
        writeString(priceCode)
        writeString(eventId)
        writeLong(validUntil)
        writeInt(if (priceOverride) 1 else 0)
    }

    companion object {
        @Suppress("UNUSED")
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentItem> = PaymentItemCreator()
    }

    class PaymentItemCreator : Parcelable.Creator<PaymentItem> {
        /**
         * Every string read is asserted non-null with !!. That holds for parcels written by
         * writeToParcel, because every string field there is non-null; a parcel with a null in one
         * of those slots throws NullPointerException.
         */
        override fun createFromParcel(source: Parcel): PaymentItem {
            return PaymentItem(
                name = source.readString()!!,
                itemId = source.readString()!!,
                quantity = source.readInt(),
                iconUrl = source.readString()!!,
                price = source.readString()!!,
                available = source.readInt() != 0,
                pointAmount = source.readInt(),
                bonusAmount = source.readInt(),
                priceMicros = source.readLong(),
                startTime = source.readLong(),
                pointName = source.readString()!!,
                subscription = if (source.readInt() == 0) {
                    null
                } else {
                    Subscription.CREATOR.createFromParcel(source)
                },
                priceCode = source.readString()!!,
                eventId = source.readString()!!,
                validUntil = source.readLong(),
                priceOverride = source.readInt() != 0,
            )
        }

        /**
         * Returns an array of the requested size filled with nulls, as Parcelable.Creator
         * requires.
         */
        override fun newArray(size: Int): Array<PaymentItem?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Status and timing fields come from an optional per-user subscription record, while period
     * and introductory price data come from the channel's offer.
     */
    class Subscription(
        private val period: Int,
        private val status: SubscriptionStatus,
        private val lastPaymentTime: Long,
        private val introPrice: String,
        private val introCurrencyAmount: Double,
        private val introCycle: Int,
        private val onHoldSince: Long,
        private val gracePeriodExpiryTime: Long,
    ) : Parcelable {
        /**
         * When subInfo is null, or a value in it is missing, the status becomes NONE and
         * lastPaymentTime, onHoldSince and gracePeriodExpiryTime become 0.
         */
        constructor(
            sub: PricingResponse.Channel.Sub,
            subInfo: PricingResponse.SubscriptionInfo?
        ) : this(
            period = sub.period,
            status = SubscriptionStatus.fromCode(subInfo?.status),
            lastPaymentTime = subInfo?.lastPaymentTime ?: 0L,
            introPrice = sub.introPrice,
            introCurrencyAmount = sub.introCurrencyAmount,
            introCycle = sub.introCycle,
            onHoldSince = subInfo?.onHoldSince ?: 0,
            gracePeriodExpiryTime = subInfo?.gracePeriodExpire ?: 0,
        )

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeInt(period)
            // Status is stored by constant name, not by code, and read back with valueOf, which
            // throws IllegalArgumentException for an unknown name, so writer and reader must agree
            // on the constant names.
            writeString(status.name)
            writeLong(lastPaymentTime)
            writeString(introPrice)
            writeDouble(introCurrencyAmount)
            writeInt(introCycle)
            writeLong(onHoldSince)
            writeLong(gracePeriodExpiryTime)
        }

        /**
         * introCurrencyAmount is compared with compareTo, so NaN equals NaN and 0.0 differs from
         * -0.0, which matches the Double hash used in hashCode.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Subscription) return false

            if (period != other.period) return false
            if (status != other.status) return false
            if (lastPaymentTime != other.lastPaymentTime) return false
            if (introPrice != other.introPrice) return false
            if (introCurrencyAmount.compareTo(other.introCurrencyAmount) != 0) return false
            if (introCycle != other.introCycle) return false
            if (onHoldSince != other.onHoldSince) return false
            if (gracePeriodExpiryTime != other.gracePeriodExpiryTime) return false

            return true
        }

        override fun hashCode(): Int {
            var result = period
            result = 31 * result + status.hashCode()
            result = 31 * result + lastPaymentTime.hashCode()
            result = 31 * result + introPrice.hashCode()
            result = 31 * result + introCurrencyAmount.hashCode()
            result = 31 * result + introCycle
            result = 31 * result + onHoldSince.hashCode()
            result = 31 * result + gracePeriodExpiryTime.hashCode()
            return result
        }

        override fun toString(): String {
            return "Subscription(period=$period, status=$status, lastPaymentTime=$lastPaymentTime, introPrice=$introPrice, introCurrencyAmount=$introCurrencyAmount, introCycle=$introCycle, onHoldSince=$onHoldSince, gracePeriodExpiryTime=$gracePeriodExpiryTime)"
        }

        companion object {
            @Suppress("UNUSED")
            @JvmField
            val CREATOR: Parcelable.Creator<Subscription> = SubscriptionCreator()
        }

        class SubscriptionCreator : Parcelable.Creator<Subscription> {
            override fun createFromParcel(source: Parcel): Subscription {
                return Subscription(
                    period = source.readInt(),
                    status = SubscriptionStatus.valueOf(source.readString()!!),
                    lastPaymentTime = source.readLong(),
                    introPrice = source.readString()!!,
                    introCurrencyAmount = source.readDouble(),
                    introCycle = source.readInt(),
                    onHoldSince = source.readLong(),
                    gracePeriodExpiryTime = source.readLong(),
                )
            }

            override fun newArray(size: Int): Array<Subscription?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Each constant carries the integer status code found in the pricing response's
         * subscription info; NONE uses -1.
         */
        enum class SubscriptionStatus(val code: Int) {
            NONE(-1),
            ACTIVE(0),
            EXPIRED(1),
            CANCELLED(2),
            REVOKED(3),
            TRANSFERRED(4),
            SCHEDULED(5);

            companion object {
                /**
                 * Searches the constants one by one, and a null or unmatched code falls back to
                 * NONE: for example, 2 gives CANCELLED, while 7 or null gives NONE.
                 */
                fun fromCode(code: Int?): SubscriptionStatus {
                    return SubscriptionStatus.values()
                        .find { it.code == code }
                        ?: NONE
                }
            }
        }
    }
}
