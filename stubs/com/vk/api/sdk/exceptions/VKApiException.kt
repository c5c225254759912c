// Stand-in for the VK Android SDK (com.vk android-sdk-core/api), which is not served here: only the members the SDK calls.
package com.vk.api.sdk.exceptions

open class VKApiException(detailMessage: String?, cause: Throwable? = null) : Exception(detailMessage, cause)

class VKApiIllegalResponseException(cause: Throwable) : VKApiException(cause.message, cause)

/** isCanceled: the user closed the sign-in without an answer. */
class VKAuthException(val webViewError: Int = 0, val authError: String? = null) : VKApiException(authError) {
    val isCanceled: Boolean get() = webViewError == 0 && authError == null
}
