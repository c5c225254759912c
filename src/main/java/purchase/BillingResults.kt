/*
 * Helpers that judge Play billing results by response code alone and format a failure for logs; a
 * purchases query is judged by its inner BillingResult.
 */
package purchase

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesResult

/**
 * Reading of Play billing results: only BillingResponseCode.OK is success.
 */
object BillingResults {
    fun isSuccess(result: BillingResult): Boolean = result.responseCode == BillingClient.BillingResponseCode.OK

    fun isQuerySuccess(result: PurchasesResult): Boolean = isSuccess(result.billingResult)

    fun errorMessage(result: BillingResult): String = "code: ${result.responseCode}, msg: ${result.debugMessage}"
}
