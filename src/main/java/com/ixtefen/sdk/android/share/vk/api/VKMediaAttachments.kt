/*
 * Sealed base for media that uploads itself and returns VK attachment ids; subclasses share one
 * upload retry count.
 */
package com.ixtefen.sdk.android.share.vk.api

import android.os.Parcelable
import com.vk.api.sdk.VKApiManager

internal sealed class VKMediaAttachments : Parcelable {
    /**
     * Return a list of attachment id.
     */
    abstract fun getAttachmentIds(manager: VKApiManager): List<String>

    companion object {
        const val RETRY_COUNT = 3
    }
}
