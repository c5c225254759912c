/*
 * Pairs an optional eligibility entry with a quantity; empty() gives the null-and-zero
 * placeholder.
 */
package app.payment.billing

class ProductQuantity(val item: PaymentEligibility?, val quantity: Int) {
    companion object {
        fun empty() = ProductQuantity(null, 0)
    }
}
