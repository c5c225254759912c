package app.webview

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.util.Consumer
import app.callback.Result2
import app.callback.ResultCallback
import app.device.PackageUtils
import app.lifecycle.ActivityObserverRegistry
import app.net.helpers.DestroyWatcher
import app.net.helpers.LifecycleProxyHandler
import msdk.ActivityErrors
import msdk.ErrorCodes
import java.lang.reflect.Proxy

class CustomTabsLauncher(private val activity: Activity) {
    private var listener: CustomTabsListener? = null

    companion object {
        private const val STAGE_IDLE = 0
        private const val STAGE_LAUNCHED = 1
        private const val STAGE_CANCELED = 2
        private const val STAGE_CALLBACK_REDIRECTED = 3

        /**
         * Shared by all launcher instances. launch sets IDLE. A host pause moves IDLE to LAUNCHED.
         * A VIEW intent moves LAUNCHED to CALLBACK_REDIRECTED. A resume still in LAUNCHED means
         * the tab was closed, so the state becomes CANCELED.
         */
        var state: Int = STAGE_CANCELED
            private set

        /**
         * Helpers
         */
        private fun resolvePackage(context: Context): String? {
            // Prefers the provider the platform reports, and falls back to scanning browsers for
            // the service.
            return CustomTabsClient.getPackageName(context, null) ?: queryCustomTabsPackage(context)
        }

        private fun queryCustomTabsPackage(context: Context): String? {
            return try {
                val pm = context.packageManager

                // An http URI with an empty host lists every installed browser, not one site's
                // handlers.
                val activityIntent = Intent()
                    .setAction(Intent.ACTION_VIEW)
                    .addCategory(Intent.CATEGORY_BROWSABLE)
                    .setData(Uri.fromParts("http", "", null))

                val resolveInfos: List<ResolveInfo> =
                    PackageUtils.queryActivities(activityIntent, 0)

                // first browser that also provides the custom tabs service
                val defaultActivity = resolveInfos.firstOrNull { resolveInfo ->
                    val intent = Intent()
                    intent.setAction("android.support.customtabs.action.CustomTabsService").setPackage(resolveInfo.activityInfo.packageName)
                    pm.resolveService(intent, 0) != null
                }
                defaultActivity?.activityInfo?.packageName
            } catch (e: Exception) {
                // Any failure during lookup is treated as no provider available.
                null
            }
        }

        /**
         * @return true if CustomTabs are available
         */
        fun isCustomTabsAvailable(context: Context): Boolean {
            return resolvePackage(context) != null
        }
    }

    private fun createCallback(): Consumer<Intent> {
        return Consumer { intent ->
            // handle the intent received in `onNewIntent`
            if (state != STAGE_LAUNCHED) {
                // ignore this intent
                return@Consumer
            }

            val action = intent.action
            val data = intent.data
            // Other intents leave the state at LAUNCHED, so a later resume still reports a cancel.
            if (Intent.ACTION_VIEW == action && data != null) {
                state = STAGE_CALLBACK_REDIRECTED

                listener?.onResult(Result2.Success(data.toString()))
            }
        }
    }

    /**
     * create a default tab builder to custom behaviour
     */
    private fun createTabBuilder(): CustomTabsIntent.Builder {
        return CustomTabsIntent.Builder().apply {
            setShareState(CustomTabsIntent.SHARE_STATE_OFF)
            setBookmarksButtonEnabled(false)
            setDownloadButtonEnabled(false)
            setBackgroundInteractionEnabled(false)
        }
    }

    /**
     * Open custom tab
     *
     * @param url to open with
     * @param customTabsIntent custom configs for the custom tab
     *
     * @return state of the result
     */
    fun openCustomTab(
        url: String,
        customTabsIntent: CustomTabsIntent? = null
    ): Result2<String> {
        return try {
            var customTabsPackageName = CustomTabsClient.getPackageName(activity, null)
                ?: queryCustomTabsPackage(activity)

            if (customTabsPackageName == null) {
                return Result2.Failure(ErrorCodes.UNSUPPORTED_OPERATION)
            }

            // Without a caller intent a default one is used. The package is pinned so only the
            // resolved provider handles the URL.
            val tab = customTabsIntent ?: CustomTabsIntent.Builder().build()
            tab.intent.setPackage(customTabsPackageName)

            // open custom tabs
            tab.launchUrl(activity, Uri.parse(url))
            // Success means the launch call returned, not that the page loaded.
            return Result2.success
        } catch (e: ActivityNotFoundException) {
            // Only a missing activity is mapped to a failure; other exceptions propagate to the
            // caller.
            Result2.Failure(ActivityErrors.ACTIVITY_START_ERROR)
        }
    }

    /**
     * Open the custom tab to load url
     *
     * @param url to opened with
     * @param builder custom tab builder
     */
    fun launch(url: String, builder: CustomTabsIntent.Builder? = createTabBuilder()) {
        // A null builder makes openCustomTab fall back to a default intent.
        val result = openCustomTab(url, builder?.build())

        if (result is Result2.Success) {
            // IDLE rather than LAUNCHED: only the next host pause promotes it, so a resume before
            // that pause is ignored.
            state = STAGE_IDLE
        }

        if (result is Result2.Failure) {
            state = STAGE_CANCELED
            // A failure goes straight to the listener; onCanceled is never called for it.
            listener?.onResult(result)
        }
    }

    private fun registerObserver(activity: ComponentActivity) {
        ActivityObserverRegistry.registerObserver(activity, ActivityLifecycleWatcher(this))
    }

    private fun ComponentActivity.attachLifecycle() {
        val l = createCallback()
        addOnNewIntentListener(l)
        // The intent listener is removed on destroy so it does not outlive the activity.
        DestroyWatcher.watchDestroy(this) {
            removeOnNewIntentListener(l)
        }
    }

    /**
     * Register lifecycle + listener
     */
    fun register(listener: CustomTabsListener) {
        this.listener = listener

        (activity as? ComponentActivity)?.let { cx ->
            // attach to the lifecycle of the activity
            cx.attachLifecycle()

            registerObserver(cx)
        }
    }


    /**
     * Callback for op result
     */
    interface CustomTabsListener : ResultCallback {
        /**
         * capture the customTab.close action
         */
        fun onCanceled()
    }

    /**
     * Activity life cycle watcher, when the result should be return
     */
    class ActivityLifecycleWatcher(private val launcher: CustomTabsLauncher) :
        Application.ActivityLifecycleCallbacks {

        /**
         * Callbacks this class does not handle are routed to LifecycleProxyHandler through a
         * dynamic proxy.
         */
        private val delegate = Proxy.newProxyInstance(
            Application.ActivityLifecycleCallbacks::class.java.classLoader,
            arrayOf(Application.ActivityLifecycleCallbacks::class.java),
            LifecycleProxyHandler.instance
        ) as Application.ActivityLifecycleCallbacks

        /**
         * callbacks not handled here are forwarded to the proxy delegate
         */
        override fun onActivityCreated(p0: Activity, p1: Bundle?) {
            delegate.onActivityCreated(p0, p1)
        }

        override fun onActivityDestroyed(p0: Activity) {
            delegate.onActivityDestroyed(p0)
        }

        override fun onActivityPaused(activity: Activity) {
            // the custom tab has been launched
            if (state == STAGE_IDLE) {
                // A pause while IDLE is taken as the tab now covering the host.
                state = STAGE_LAUNCHED
            }
        }

        override fun onActivityResumed(activity: Activity) {
            // by this time the callback should have been redirected
            // if we are still running, this implies
            //  1. the client have switched to background and
            //  2. user cancel the customTabs
            if (state == STAGE_LAUNCHED) {
                launcher.listener?.onCanceled()
                state = STAGE_CANCELED
            }
        }

        override fun onActivitySaveInstanceState(p0: Activity, p1: Bundle) {
            delegate.onActivitySaveInstanceState(p0, p1)
        }

        override fun onActivityStarted(p0: Activity) {
            delegate.onActivityStarted(p0)
        }

        override fun onActivityStopped(p0: Activity) {
            delegate.onActivityStopped(p0)
        }
    }

}
