/*
 * Captures the outcome of a payment eligibility check: the verdict and reason, plus the total,
 * remaining and single-purchase limits in local currency, alongside the currency code and price in
 * micros of the item being checked. The response constructor takes the verdict and limits from the
 * server response, while the currency code and price come from the caller.
 */
package app.payment.billing

import com.ixtefen.sdk.android.payment.api.response.PaymentEligibilityResponse

class PaymentEligibility(
    private val eligible: Boolean,
    private val reason: String,
    private val totalLimitInLocalCurrency: Double,
    private val remainingAmountInLocalCurrency: Double,
    private val currencyCode: String,
    private val priceAmountMicros: Long,
    private val singleLimitAmountInLocalCurrency: Double
) {
    constructor(
        response: PaymentEligibilityResponse,
        currencyCode: String,
        priceAmountMicros: Long
    ) : this(
        eligible = response.isEligible,
        reason = response.reason,
        totalLimitInLocalCurrency = response.totalLimitInCurrency,
        remainingAmountInLocalCurrency = response.remainingAmountInLocalCurrency,
        currencyCode = currencyCode,
        priceAmountMicros = priceAmountMicros,
        singleLimitAmountInLocalCurrency = response.singleLimitAmountInLocalCurrency
    )

    /**
     * Doubles are compared with compareTo, which gives a total order, so NaN matches NaN and 0.0
     * differs from -0.0; this agrees with the Double hashes used in hashCode, so equal objects
     * always hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaymentEligibility) return false

        if (eligible != other.eligible) return false
        if (reason != other.reason) return false
        if (totalLimitInLocalCurrency.compareTo(other.totalLimitInLocalCurrency) != 0) return false
        if (remainingAmountInLocalCurrency.compareTo(other.remainingAmountInLocalCurrency) != 0) return false
        if (currencyCode != other.currencyCode) return false
        if (priceAmountMicros != other.priceAmountMicros) return false
        if (singleLimitAmountInLocalCurrency.compareTo(other.singleLimitAmountInLocalCurrency) != 0) return false

        return true
    }

    /**
     * Combines all seven fields in declaration order through the multiply-by-31 chain.
     */
    override fun hashCode(): Int {
        var result = eligible.hashCode()
        result = 31 * result + reason.hashCode()
        result = 31 * result + totalLimitInLocalCurrency.hashCode()
        result = 31 * result + remainingAmountInLocalCurrency.hashCode()
        result = 31 * result + currencyCode.hashCode()
        result = 31 * result + priceAmountMicros.hashCode()
        result = 31 * result + singleLimitAmountInLocalCurrency.hashCode()
        return result
    }

    override fun toString(): String {
        return "PaymentEligibility(eligible=$eligible, reason=$reason, totalLimitInLocalCurrency=$totalLimitInLocalCurrency, remainingAmountInLocalCurrency=$remainingAmountInLocalCurrency, currencyCode=$currencyCode, priceAmountMicros=$priceAmountMicros, singleLimitAmountInLocalCurrency=$singleLimitAmountInLocalCurrency)"
    }

}
