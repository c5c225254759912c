package app.payment.billing

/** An event denomination: a payment item, its price localised by Google Play where asked. */
typealias LocalizeDenominationInfo = PaymentItem
