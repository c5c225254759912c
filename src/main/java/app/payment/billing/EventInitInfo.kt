/*
 * Keeps only the event transaction id from an event init response.
 */
package app.payment.billing

import com.ixtefen.sdk.android.payment.api.response.EventInitResponse

class EventInitInfo(response: EventInitResponse) {
    val eventId = response.eventTransactionId
}
