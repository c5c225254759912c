package recall

import com.ixtefen.sdk.android.login.pgs.api.response.RecallTokenResponse

/**
 * One login token the backend kept for the player's Play Games recall session.
 */
class RecallToken(val response: RecallTokenResponse)
