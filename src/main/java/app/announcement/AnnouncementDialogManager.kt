/*
 * Runs announcement requests as coroutines in the activity's lifecycle scope and shows each result
 * in a dialog. The announcement list is fetched on the IO dispatcher, and a version-based cache
 * supplies the stored list when the server reports an unchanged version. Each request gets an
 * integer id, and its job and shown dialog are kept in concurrent maps under that id, so callers
 * can cancel or dismiss one request or all of them. The callback hears of the start, of a result
 * when no dialog is shown, of show and close events, of URL overrides and of cancellation.
 */
package app.announcement

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.webkit.WebView
import app.announcement2.IndependentAnnouncement
import app.announcement2.NavigationBarAnnouncement
import app.announcement2.SplashAnnouncement
import app.announcement3.AnnouncementDialog
import app.callback.Result2
import com.ixtefen.sdk.android.executor.MSDKDispatchers as IoDispatchers
import app.device.LocaleUtils.toStringCompat
import app.device.NetworkUtils
import app.lifecycle.getLifecycleScope
import announcementtype.AnnouncementType
import announcement.StatusCallback as AnnouncementCallback
import app.webview.BaseWebView
import announcement.api.AnnouncementService
import auth.session.LoginSession
import com.ixtefen.sdk.android.webview.UrlOverrideCallback
import com.ixtefen.sdk.android.announcement.model.AnnouncementListData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import msdk.ErrorCodes
import msdk.RegionUtils.region
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Implements CoroutineScope by returning the lifecycle scope's context, so every launch here is
 * tied to that scope.
 */
internal class AnnouncementDialogManager(
    private val activity: Activity
) : CoroutineScope {

    private val scope = getLifecycleScope(activity)

    /**
     * Ids start at 1, and getAndIncrement gives concurrent callers distinct ids.
     */
    private val requestCounter by lazy { AtomicInteger(1) }
    private val jobs by lazy { ConcurrentHashMap<Int, Job>() }
    private val dialogs by lazy { ConcurrentHashMap<Int, Dialog>() }

    fun cancelAllJobs() {
        launch(Dispatchers.Main.immediate) {
            // The keys are copied into a list first, so entries are removed while walking a
            // snapshot rather than the live map.
            jobs.keys().toList().forEach {
                jobs.remove(it)?.cancel()
            }
        }
    }

    /**
     * Once a dialog is shown, the job has already completed and left the map, so this only affects
     * requests still loading or checking.
     */
    fun cancelJob(requestId: Int) {
        launch(Dispatchers.Main.immediate) {
            jobs.remove(requestId)?.cancel()
        }
    }

    fun dismissAllDialogs() {
        launch(Dispatchers.Main.immediate) {
            dialogs.keys().toList().forEach {
                dialogs.remove(it)?.dismiss()
            }
        }
    }

    fun dismissDialog(requestId: Int) {
        launch(Dispatchers.Main.immediate) {
            dialogs.remove(requestId)?.dismiss()
        }
    }

    /**
     * Returns the id at once. With Main.immediate on the main thread,
     * onStartRequestAnnouncementList can run before this returns, because the coroutine runs until
     * its first suspension.
     */
    fun showAnnouncement(
        announcementType: AnnouncementType,
        appId: Int,
        region: String,
        locale: Locale,
        callback: AnnouncementCallback,
    ): Int {
        val requestId = requestCounter.getAndIncrement()

        val job = launch(Dispatchers.Main.immediate) {
            callback.onStartRequestAnnouncementList(requestId, announcementType)

            val result = loadAnnouncements(appId, region, locale, announcementType)

            // If the job was cancelled during the load, this throws a CancellationException, so
            // neither onResult nor a dialog follows a cancel.
            ensureActive()

            if (result is Result2.Failure) {
                return@launch callback.onResult(requestId, announcementType, result)
            }

            val announcementListData = (result as Result2.Success).data
            // An empty list is reported as the Success result without opening a dialog.
            if (!announcementListData.hasContent) {
                return@launch callback.onResult(requestId, announcementType, result)
            }

            // Each type wraps the same data in its own controller, and that controller decides
            // through isSkipped whether a dialog is shown.
            val announcementBase = when (announcementType) {
                AnnouncementType.INDEPENDENT -> IndependentAnnouncement(announcementListData)
                AnnouncementType.NAVIGABLE -> NavigationBarAnnouncement(announcementListData)
                AnnouncementType.SPLASH -> SplashAnnouncement(announcementListData)
            }
            if (announcementBase.isSkipped()) {
                return@launch callback.onResult(requestId, announcementType, result)
            }

            ensureActive()

            // Connectivity and WebView support are checked only when a dialog is about to be
            // shown. A failed check becomes a Failure with the matching error code.
            if (!NetworkUtils.isConnected()) {
                return@launch callback.onResult(requestId, announcementType, Result2.Failure(ErrorCodes.NETWORK_ERROR))
            }

            if (!BaseWebView.isWebViewSupported()) {
                return@launch callback.onResult(requestId, announcementType, Result2.Failure(ErrorCodes.UNSUPPORTED_OPERATION))
            }

            // The listeners route dialog events back to the callback with this request's id. The
            // dialog that showSafely returns is stored under that id so dismissDialog can find it.
            AnnouncementDialog(
                activity = activity,
                announcementData = announcementListData,
                announcementType = announcementType,
                controller = announcementBase,
            ).apply {
                setUrlLoader(object : UrlOverrideCallback {
                    override fun shouldOverrideUrlLoading(webView: WebView, url: String) =
                        callback.shouldOverrideUrlLoading(requestId, announcementType, url)
                })

                setOnDismissListener {
                    onDialogDismissed(requestId, callback, announcementType, it)
                }

                setOnShowListener {
                    onDialogShown(callback, requestId, announcementType, it)
                }

            }.showSafely().let { dialog ->
                dialogs[requestId] = dialog
            }
        }

        // This runs on normal end, failure or cancellation, and it is registered after launch
        // returns.
        job.invokeOnCompletion {
            onJobComplete(callback, requestId, announcementType, it)
        }

        jobs[requestId] = job

        return requestId
    }

    /**
     * A failed token lookup is returned unchanged, and the fetch is skipped.
     */
    private suspend fun loadAnnouncements(
        appId: Int,
        country: String,
        locale: Locale,
        announcementType: AnnouncementType
    ) = withContext(IoDispatchers.IO) {
        val loginToken = when (val authTokenResult = LoginSession.currentToken()) {
            is Result2.Success -> authTokenResult.data
            is Result2.Failure -> return@withContext authTokenResult
        }

        // The region is normalised and uppercased so it matches both the cache lookup and the
        // request.
        val cleanedCountry = country.region().uppercase()
        val cleanedLocale = locale.toStringCompat()
        val authToken = loginToken.accessToken

        // The cached version is sent with the request, and the server's answer is compared with it
        // to choose between the cache and fresh data.
        val cachedVersion = AnnouncementCache.getCachedVersion(
            authToken,
            appId,
            cleanedCountry,
            cleanedLocale,
            announcementType
        )

        val result2 = AnnouncementService.fetchAnnouncementList(
            accessToken = authToken,
            appServerId = appId,
            gameRegion = cleanedCountry,
            language = cleanedLocale,
            version = cachedVersion,
            announcementType = announcementType,
        )

        return@withContext when (result2) {
            is Result2.Success -> {
                val version = result2.data.version

                // An unchanged version means the cached list is still current.
                val announcementResult = if (version == cachedVersion) {
                    // If nothing is cached for that version and type, an empty
                    // AnnouncementListData is returned instead of null.
                    AnnouncementCache.getAnnouncement(version, announcementType) ?: AnnouncementListData()
                } else {
                    // A changed version stores the fresh list under that version before it is
                    // returned.
                    AnnouncementCache.cacheAnnouncement(version, result2.data, announcementType)

                    result2.data
                }

                Result2.Success(announcementResult)
            }
            is Result2.Failure -> result2
        }
    }

    /**
     * Both map entries are cleared before the callback runs, so a later cancel or dismiss for this
     * id finds nothing.
     */
    private fun onDialogDismissed(
        requestId: Int,
        callback: AnnouncementCallback,
        type: AnnouncementType,
        dialog: DialogInterface
    ) {
        dialogs.remove(requestId)
        jobs.remove(requestId)

        callback.onDialogClosed(requestId, type)
    }

    private fun onDialogShown(
        callback: AnnouncementCallback,
        requestId: Int,
        type: AnnouncementType,
        dialog: DialogInterface
    ) {
        callback.onDialogShown(requestId, type)
    }

    /**
     * Only a cancellation notifies the callback. Any other completion, including the normal end
     * after a dialog is shown, just drops the job entry, and the dialog entry stays until
     * dismissal.
     */
    private fun onJobComplete(
        callback: AnnouncementCallback,
        requestId: Int,
        type: AnnouncementType,
        throwable: Throwable?
    ) {
        if (throwable is CancellationException) {
            callback.onRequestCancelled(requestId, type)
        } else {
            jobs.remove(requestId)
        }
    }

    override val coroutineContext
        get() = scope.coroutineContext
}
