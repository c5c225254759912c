/*
 * Timestamps a purchase with snapshots of the item and of the buyer's status flags and level.
 */
package app.payment.billing

class UserPurchaseInfo(val timestamp: Long, val info: ItemInfo, val user: UserInfo) {
    class UserInfo(val isVip: Boolean, val isNew: Boolean, val isVerified: Boolean, val level: Int)
    class ItemInfo(val name: String, val description: String, val quantity: Int, val limit: Int)
}
