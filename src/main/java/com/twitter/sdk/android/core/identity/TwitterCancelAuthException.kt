package com.twitter.sdk.android.core.identity

import com.twitter.sdk.android.core.TwitterAuthException

/**
 * [TwitterAuthException] to represent that cancellation occurred during
 * twitter authentication flow.
 */
class TwitterCancelAuthException(detailMessage: String) : TwitterAuthException(detailMessage)
