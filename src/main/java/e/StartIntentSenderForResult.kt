/*
 * An activity result contract that packs an IntentSenderRequest into an Intent and returns the raw
 * result code and data as an ActivityResult.
 */
package e

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContract

class StartIntentSenderForResult : ActivityResultContract<IntentSenderRequest, ActivityResult>() {

    override fun createIntent(context: Context, input: IntentSenderRequest): Intent {
        return buildIntent(context, input)
    }

    /**
     * The request travels as a Parcelable extra keyed by EXTRA_INTENT_SENDER_REQUEST, on an intent
     * whose action is ACTION_INTENT_SENDER_REQUEST.
     */
    fun buildIntent(context: Context, input: IntentSenderRequest): Intent {
        return Intent(ACTION_INTENT_SENDER_REQUEST)
            .putExtra(EXTRA_INTENT_SENDER_REQUEST, input)
    }

    /**
     * The result code is passed through as is, and a null intent stays null in the result.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        return ActivityResult(resultCode, intent)
    }

    companion object {

        internal const val ACTION_INTENT_SENDER_REQUEST =
            "androidx.activity.result.contract.action.INTENT_SENDER_REQUEST"

        internal const val EXTRA_INTENT_SENDER_REQUEST =
            "androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST"
    }
}
