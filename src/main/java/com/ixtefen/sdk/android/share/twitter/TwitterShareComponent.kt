/*
 * Registers Twitter sharing as a share component and maps each supported content type to its
 * handler. It depends on TwitterLoginComponent in two ways: the startup dependency list is
 * extended so androidx Startup initializes the login component first, and initializeLazily asks
 * for it again. buildShareContentHandler chooses a handler based only on the runtime class of the
 * content.
 */
package com.ixtefen.sdk.android.share.twitter

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import androidx.startup.Initializer
import com.ixtefen.sdk.android.exts.asMutableList
import com.ixtefen.sdk.android.login.twitter.TwitterLoginComponent
import com.ixtefen.sdk.android.share.ShareComponent
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.twitter.handler.TwitterImageContentHandler
import com.ixtefen.sdk.android.share.twitter.handler.TwitterTextContentHandler
import com.ixtefen.sdk.android.share.twitter.handler.TwitterVideoContentHandler
import com.ixtefen.sdk.android.share.twitter.model.TwitterShareImageContent
import com.ixtefen.sdk.android.share.twitter.model.TwitterShareTextContent
import com.ixtefen.sdk.android.share.twitter.model.TwitterShareVideoContent

/**
 * Supports Twitter share.
 */
internal class TwitterShareComponent : ShareComponent() {

    /**
     * Only one platform type is listed here.
     */
    override val supportPlatformTypes = intArrayOf(
        11
    )

    override fun initializeLazily() {
        // Makes sure the login component is ready when this component is set up lazily, matching
        // the startup dependency declared below.
        initializeComponentIfNeeded<TwitterLoginComponent>()
    }

    override fun buildShareContentHandler(
        platformType: Int,
        content: ShareContent,
        activity: Activity,
        activityResultCaller: ActivityResultCaller,
    ): ShareContentHandler<*>? {
        // The platformType argument is not read here; the choice depends only on the content's
        // class, and any other ShareContent type gets null.
        return when (content) {
            is TwitterShareTextContent -> TwitterTextContentHandler(activity, activityResultCaller)
            is TwitterShareImageContent -> TwitterImageContentHandler(activity, activityResultCaller)
            is TwitterShareVideoContent -> TwitterVideoContentHandler(activity, activityResultCaller)
            else -> null
        }
    }

    /**
     * Keeps the parent's dependencies and appends TwitterLoginComponent, so Startup initializes
     * the login component before this one.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = super.dependencies().asMutableList().apply {
        add(TwitterLoginComponent::class.java)
    }
}
