/*
 * Plugs VK into the share framework. It claims platform type 5 and makes sure the VK login
 * component is initialised when lazy setup runs. It picks a content handler from the runtime type
 * of the share content. It also lists the login component as a startup dependency, so
 * androidx.startup initialises login before this component.
 */
package com.ixtefen.sdk.android.share.vk

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import androidx.startup.Initializer
import com.ixtefen.sdk.android.exts.asMutableList
import com.ixtefen.sdk.android.login.vk.VKLoginComponent
import com.ixtefen.sdk.android.share.ShareComponent
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.vk.handler.VKImageContentHandler
import com.ixtefen.sdk.android.share.vk.handler.VKTextContentHandler
import com.ixtefen.sdk.android.share.vk.handler.VKVideoContentHandler
import com.ixtefen.sdk.android.share.vk.model.VKShareImageContent
import com.ixtefen.sdk.android.share.vk.model.VKShareTextContent
import com.ixtefen.sdk.android.share.vk.model.VKShareVideoContent

class VKShareComponent : ShareComponent() {
    override val supportPlatformTypes: IntArray = intArrayOf(5)

    override fun initializeLazily() {
        initializeComponentIfNeeded<VKLoginComponent>()
    }

    override fun buildShareContentHandler(
        platformType: Int,
        content: ShareContent,
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): ShareContentHandler<*>? {
        // Platform type and result caller are not consulted; any content other than the three VK
        // models gives null, meaning no handler.
        return when (content) {
            is VKShareTextContent -> VKTextContentHandler(activity)
            is VKShareImageContent -> VKImageContentHandler(activity)
            is VKShareVideoContent -> VKVideoContentHandler(activity)
            else -> null
        }
    }

    override fun dependencies(): MutableList<Class<out Initializer<*>>> {
        // Extends the inherited dependency list instead of replacing it, appending the VK login
        // component.
        return super.dependencies().asMutableList().apply {
            add(VKLoginComponent::class.java)
        }
    }
}
