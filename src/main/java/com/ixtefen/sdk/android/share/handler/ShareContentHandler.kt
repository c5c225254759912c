/*
 * Base for share handlers that each share one content type, report results through the mutable
 * callback and may release resources in onDestroy. saveShareContentState registers a lifecycle
 * observer on the activity that writes the content into every saved-state Bundle under one key.
 * onRestoreSavedInstanceState reads that key back, so a subclass can recover the content after the
 * activity is recreated. The observer forwards every other lifecycle event to a proxy whose calls
 * do nothing.
 */
package com.ixtefen.sdk.android.share.handler

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.lifecycle.ActivityLifecycleCompat
import com.ixtefen.sdk.android.lifecycle.ActivityLifecycleObserver
import com.ixtefen.sdk.android.share.model.ShareContent
import java.lang.reflect.Proxy

abstract class ShareContentHandler<T : ShareContent> {
    open var callback: Callback<String>? = null

    abstract fun share(content: T)

    open fun onDestroy() {}

    /**
     * Set up observer to save share content state. The content is stored as a [Parcelable] in the
     * activity's saved instance state.
     * */
    protected fun saveShareContentState(activity: Activity, content: ShareContent) {
        ActivityLifecycleCompat.observeActivityLifecycle(
            activity,
            object : ActivityLifecycleObserver {

                // Dynamic proxy over ActivityLifecycleCallbacks backed by NoOpInvocationHandler,
                // so each forwarded callback has no effect.
                private val delegate: Application.ActivityLifecycleCallbacks =
                    Proxy.newProxyInstance(
                        Application.ActivityLifecycleCallbacks::class.java.classLoader,
                        arrayOf(Application.ActivityLifecycleCallbacks::class.java),
                        NoOpInvocationHandler,
                    ) as Application.ActivityLifecycleCallbacks

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                    // Runs on each save of the observed activity and overwrites any earlier value
                    // under the same key.
                    outState.putParcelable(EXTRA_CONTENT, content)
                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                    delegate.onActivityCreated(activity, savedInstanceState)
                }

                override fun onActivityDestroyed(activity: Activity) {
                    delegate.onActivityDestroyed(activity)
                }

                override fun onActivityPaused(activity: Activity) {
                    delegate.onActivityPaused(activity)
                }

                override fun onActivityResumed(activity: Activity) {
                    delegate.onActivityResumed(activity)
                }

                override fun onActivityStarted(activity: Activity) {
                    delegate.onActivityStarted(activity)
                }

                override fun onActivityStopped(activity: Activity) {
                    delegate.onActivityStopped(activity)
                }
            },
        )
    }

    /**
     * Restores the share content saved by [saveShareContentState].
     * @return saved instance share content if exist
     * */
    open fun onRestoreSavedInstanceState(savedInstanceState: Bundle?): ShareContent? {
        var content: ShareContent? = null
        // A null bundle, as on an activity's first creation, leaves content null and returns null.
        savedInstanceState?.let {
            // API 33 and up use the typed getParcelable; older levels use the untyped call plus a
            // safe cast, which yields null when the stored value is not a ShareContent.
            content = if (Build.VERSION.SDK_INT >= 33) {
                it.getParcelable(EXTRA_CONTENT, ShareContent::class.java)
            } else {
                it.getParcelable<Parcelable>(EXTRA_CONTENT) as? ShareContent
            }
        }
        return content
    }

    private companion object {
        /**
         * Writing and restoring must use this same key, or restore finds nothing.
         */
        private const val EXTRA_CONTENT = "EXTRA_CONTENT"
    }
}
