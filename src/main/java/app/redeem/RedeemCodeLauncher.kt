/*
 * Checks the redeem input, fetches the current login token and calls the redemption API, then
 * hands one final Result2 to the callback. The steps form a chain in which each runs only after
 * the previous Success, and the first Failure is carried unchanged to the callback.
 */
package app.redeem

import android.app.Activity
import app.callback.Result2
import app.callback.ResultCallback
import app.lifecycle.lifecycleScope
import app.net.helpers.toResult
import auth.session.LoginSession
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.redemption.network.RedemptionApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object RedeemCodeLauncher {

    @JvmStatic
    fun redeemCode(
        activity: Activity,
        uid: Long,
        roleId: Long,
        region: String,
        redeemCode: String,
        callback: ResultCallback,
    ) {
        // The coroutine is tied to the activity's lifecycle scope, and Main.immediate starts the
        // body at once when the caller is already on the main thread.
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            // Each step runs only when the previous one succeeded; otherwise its failure is passed on.
            val regionResult = region.toResult("region cannot be empty")

            val codeResult = when (regionResult) {
                is Result2.Success -> redeemCode.toResult("redeem code cannot be empty")
                is Result2.Failure -> regionResult
            }

            val loggedInSessionResult: Result2<AuthToken> = when (codeResult) {
                is Result2.Success -> LoginSession.currentToken()
                is Result2.Failure -> codeResult
            }

            // The ids are sent as decimal strings and the region is upper-cased, so "eu" is sent
            // as "EU".
            val redeemResult = when (loggedInSessionResult) {
                is Result2.Success -> RedemptionApi.redeemCode(
                    loggedInSessionResult.data.accessToken,
                    uid.toString(),
                    roleId.toString(),
                    region.uppercase(),
                    redeemCode,
                )
                is Result2.Failure -> loggedInSessionResult
            }

            // The callback is called once for each launch, from the coroutine's main-thread
            // context.
            callback.onResult(redeemResult)
        }
    }

}
