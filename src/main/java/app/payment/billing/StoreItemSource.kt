package app.payment.billing

/**
 * What a purchase request is built from (StoreItem, or ChannelItemParams wrapping one): server and
 * role ids in startTime / endTime, the product id, the event id, the region in title and the event
 * transaction id in description.
 */
interface StoreItemSource {
    val startTime: Long
    val endTime: Long
    val itemId: String
    val eventId: String
    val title: String
    val description: String
}
