package playgames

import android.app.Activity
import app.callback.Result2
import app.lifecycle.lifecycleScope
import app.login.gms.PlayGamesTokenRepository
import com.ixtefen.sdk.android.login.AccountManagerAgent
import com.ixtefen.sdk.android.login.model.AuthToken
import kotlinx.coroutines.launch
import recall.RecallToken
import java.util.function.Consumer

/**
 * Play Games recall for the Unity bridge (features.PlayGamesRecall): the sign-in check, the
 * tokens kept under the player's recall session, a login with one of them, and keeping the
 * current login's token there. The steps are PlayGamesTokenRepository's.
 */
class KeyEncoder(private val activity: Activity) {

    private val repository = PlayGamesTokenRepository(activity)

    @Suppress("UNCHECKED_CAST")
    fun checkSignInState(callback: Consumer<Result2<String>>) {
        activity.lifecycleScope.launch { callback.accept(repository.signIn() as Result2<String>) }
    }

    @Suppress("UNCHECKED_CAST")
    fun recallToken(callback: Consumer<Result2<List<RecallToken>>>) {
        activity.lifecycleScope.launch { callback.accept(repository.loadRecallTokens() as Result2<List<RecallToken>>) }
    }

    /** Makes the recalled token the login token, as a login of its platform. */
    fun recall(token: RecallToken, callback: Consumer<Result2<String>>) {
        val recalled = token.response
        val authToken = AuthToken(recalled.accessToken, recalled.platform).apply {
            expiryTimeInSeconds = recalled.expiryTimeInSeconds
            openId = recalled.openId
            primaryPlatform = recalled.primaryPlatform
            loginPlatform = recalled.loginPlatform
        }
        AccountManagerAgent.restoreAuthToken(authToken)
        callback.accept(Result2.success())
    }

    @Suppress("UNCHECKED_CAST")
    fun saveToken(callback: Consumer<Result2<String>>) {
        activity.lifecycleScope.launch { callback.accept(repository.saveRecallToken() as Result2<String>) }
    }
}
