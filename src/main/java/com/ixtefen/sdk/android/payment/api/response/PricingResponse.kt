/*
 * Reads the pricing payload and builds the channel list for the payment flow. toPaymentChannelList
 * keeps the channels whose id matches the requested id or the build's channel id. For each kept
 * channel, getChannelSkus drops the SKUs whose rebate card the user may not buy and passes each
 * remaining SKU to buildPaymentItem. That step joins data from several parts of the same response:
 * promo bonuses through calculatePromo, the channel's subscription state, rebate card names, and
 * the app's point icon and name.
 */
package com.ixtefen.sdk.android.payment.api.response

import app.payment.billing.PaymentChannel
import app.payment.billing.PaymentItem
import app.payment.billing.UserPurchaseInfo
import com.google.gson.annotations.SerializedName
import app.device.BuildInfo
import kotlin.math.ceil

open class PricingResponse {

    @SerializedName("app")
    private val app = App()

    @SerializedName("promos")
    private val promos: List<Promo> = emptyList()

    /**
     * The outer key is a channel id and the inner key a SKU id; getChannelSkus picks the inner map
     * for one channel.
     */
    @SerializedName("subscriptions")
    private val subscriptions: Map<String, Map<String, SubscriptionInfo>> = emptyMap()

    @SerializedName("channels")
    private val channels: List<Channel> = emptyList()

    @SerializedName("rebates")
    private val rebates: List<RebateOptionItem> = emptyList()

    @SerializedName("app_items")
    private val appItems: List<PaymentAppItem> = emptyList()

    /**
     * Adds up the bonus of every promo that targets this channel and SKU pair or applies to all
     * items; a promo that matches both ways still counts once. Each bonus is a percentage of the
     * SKU's point amount, rounded up: 150 points with a 10.5 bonus gives ceil(15.75) = 16.
     * One-time promos add to both totals, so the one-time amount is part of the total. With no
     * matching promo, both are 0.
     */
    private fun calculatePromo(channel: Channel, sku: Channel.Sku): PromoInfo {
        var amount = 0
        var oneTimeAmount = 0
        promos.forEach { promo ->
            if (promo.containsItem(channel.id, sku.id) || promo.isOnAllItems) {
                val currentAmount = ceil(sku.appPointAmount * promo.appPointBonus / 100f).toInt()
                amount += currentAmount
                if (promo.isOneTimePromo) oneTimeAmount += currentAmount
            }
        }
        return PromoInfo(amount, oneTimeAmount)
    }

    /**
     * buildPaymentItem destructures this in declaration order: the total first, then the one-time
     * part.
     */
    private data class PromoInfo(val promoTotalAmount: Int, val oneTimePromoAmount: Int)

    /**
     * Returns null when the SKU has no subscription block. Otherwise it looks up the server state
     * by SKU id, and that lookup is null when the channel map or the entry is missing.
     */
    private fun createSubscriptionInfo(
        sku: Channel.Sku,
        map: Map<String, SubscriptionInfo>?
    ) = sku.subscription?.run {
        PaymentItem.Subscription(this, map?.get(sku.id))
    }

    /**
     * Builds the rebate lookup by id once per channel, not once per SKU; if ids repeat,
     * associateBy keeps the last one. SKUs keep the channel's item order.
     */
    private fun Channel.getChannelSkus(): List<PaymentItem> {
        val app = this@PricingResponse.app
        // Null when the response holds no subscription state for this channel's id.
        val subscriptions = this@PricingResponse.subscriptions[id]
        val rebateOptionsMap = rebates.associateBy { it.id }
        return items.asSequence()
            .filter { rebateOptionsMap.isPurchasable(it) }
            .map { sku -> buildPaymentItem(this, subscriptions, rebateOptionsMap, app, sku) }
            .toList()
    }

    // SKUs without a rebate card entry are always purchasable
    private fun Map<Long, RebateOptionItem>.isPurchasable(sku: Channel.Sku): Boolean {
        val rebateInfo = this[sku.rebateCardId]
        return rebateInfo?.user?.validToPurchase ?: true
    }

    private fun buildPaymentItem(
        channel: Channel,
        subscriptions: Map<String, SubscriptionInfo>?,
        rebateOptionsMap: Map<Long, RebateOptionItem>,
        app: App,
        sku: Channel.Sku
    ): PaymentItem {
        val (promoTotalAmount, oneTimePromoAmount) = calculatePromo(channel, sku)
        val subscriptionInfo = createSubscriptionInfo(sku, subscriptions)
        val rebateCard = rebateOptionsMap[sku.rebateCardId]
        // If the SKU links a rebate card that is in the response, the card's name replaces the SKU
        // name. The icon and point name come from the app block and are the same for every SKU.
        return PaymentItem(
            name = rebateCard?.info?.name ?: sku.name,
            itemId = sku.id,
            quantity = sku.appPointAmount,
            iconUrl = app.pointIcon,
            price = sku.price,
            available = promoTotalAmount > 0,
            pointAmount = promoTotalAmount,
            bonusAmount = oneTimePromoAmount,
            priceMicros = sku.rebateCardId,
            startTime = sku.appItemId,
            pointName = app.pointName,
            subscription = subscriptionInfo,
            priceCode = sku.currency,
            validUntil = (sku.currencyAmount * 1e6).toLong(),
        )
    }

    /**
     * A null channelId falls back to the build's channel id as a string. An unmatched id gives an
     * empty list. Each call rebuilds every PaymentItem.
     */
    fun toPaymentChannelList(channelId: String? = null) = channels.asSequence()
        .filter { (it.id == (channelId ?: BuildInfo.channelId().toString())) }
        .map { channel -> PaymentChannel(channel, channel.getChannelSkus()) }
        .toList()

    class App {
        @SerializedName("point_icon")
        val pointIcon = ""

        @SerializedName("point_name")
        val pointName = ""
    }

    class Channel {

        @SerializedName("id")
        val id = ""

        @SerializedName("info")
        val info = Info()

        @SerializedName("items")
        val items: List<Sku> = emptyList()

        class Info {
            @SerializedName("flag")
            val flag = 0

            @SerializedName("priority")
            private val priority = 0

            @SerializedName("channel_id")
            private val channelId = ""

            @SerializedName("name")
            val name = ""

            @SerializedName("description")
            val description = ""

            @SerializedName("icon")
            val icon = ""
        }

        class Sku {

            @SerializedName("app_item_id")
            val appItemId: Long = 0

            @SerializedName("app_point_amount")
            val appPointAmount = 0

            @SerializedName("currency_amount")
            val currencyAmount = 0.0

            @SerializedName("rebate_card_id")
            val rebateCardId: Long = 0

            @SerializedName("subscription")
            val subscription: Sub? = null

            @SerializedName("id")
            val id: String = ""

            @SerializedName("name")
            val name: String = ""

            @SerializedName("price")
            val price: String = ""

            @SerializedName("currency")
            val currency: String = ""
        }

        class Sub {

            @SerializedName("intro_currency_amount")
            val introCurrencyAmount = 0.0

            @SerializedName("intro_cycle")
            val introCycle = 0

            @SerializedName("period")
            val period = 0

            @SerializedName("intro_price")
            val introPrice = ""
        }
    }

    class Promo {

        @SerializedName("app_point_bonus")
        val appPointBonus = 0.0

        @SerializedName("id")
        private val id: Long = 0

        @SerializedName("is_on_all_items")
        val isOnAllItems = false

        @SerializedName("is_one_time_promo")
        val isOneTimePromo = false

        /**
         * Maps a channel id to the set of SKU ids this promo targets.
         */
        @SerializedName("target_items")
        private val targetItems: Map<String, Set<String>> = emptyMap()

        /**
         * Returns false when the promo lists nothing for the channel. Both ids must match exactly
         * as strings.
         */
        fun containsItem(channelId: String, itemId: String): Boolean =
            targetItems[channelId]?.contains(itemId) ?: false
    }

    class SubscriptionInfo {

        @SerializedName("grace_period_expire")
        val gracePeriodExpire: Long = 0

        @SerializedName("last_payment_time")
        val lastPaymentTime: Long = 0

        @SerializedName("on_hold_since")
        val onHoldSince: Long = 0

        /**
         * Stays -1 when the server omits the status.
         */
        @SerializedName("status")
        val status = -1
    }

    class PaymentAppItem {

        @SerializedName("id")
        val id: Long = 0

        @SerializedName("info")
        val info = Info()

        class Info(
            @SerializedName("name")
            val name: String = "",

            @SerializedName("description")
            val desc: String = "",

            @SerializedName("icon")
            val icon: String = "",
        )
    }

    class RebateOptionItem {

        @SerializedName("id")
        val id: Long = 0

        @SerializedName("info")
        val info: Info = Info()

        @SerializedName("user")
        val user: User = User()

        fun toRebateOption() = UserPurchaseInfo(
            timestamp = id,
            info = UserPurchaseInfo.ItemInfo(
                name = info.name,
                description = info.desc,
                quantity = info.rebateDays,
                limit = info.rebateAmount
            ),
            user = UserPurchaseInfo.UserInfo(
                isVip = user.owned,
                isNew = user.validToPurchase,
                isVerified = user.validToRedeem,
                level = user.remainingDays
            )
        )

        class Info {
            @SerializedName("rebate_amount")
            val rebateAmount = 0

            @SerializedName("rebate_days")
            val rebateDays = 0

            @SerializedName("name")
            val name = ""

            @SerializedName("description")
            val desc = ""
        }

        class User {
            @SerializedName("owned")
            val owned = false

            @SerializedName("remaining_days")
            val remainingDays = 0

            @SerializedName("valid_to_purchase")
            val validToPurchase = false

            @SerializedName("valid_to_redeem")
            val validToRedeem = false
        }
    }
}
