/*
 * Answers JavaScript calls from the web view with announcement data. The three getters take a
 * messageId and a callback function name, read from the AnnouncementList passed in at
 * construction, and hand one result object back through a JsCallbackInvoker built from the web
 * view, that name and that id. Navigation bars and catalog entries come back sorted by descending
 * priority, and a single announcement is found by its id. Missing data becomes an error payload
 * from AnnouncementErrors.dataNotFound rather than an empty result. announcementType only changes
 * which announcements count as catalog entries, and doNotShowAgain writes to
 * AnnouncementSkipCache.
 */
package announcement

import android.webkit.JavascriptInterface
import announcementerror.AnnouncementErrors
import announcementtype.AnnouncementType
import app.announcement.AnnouncementSkipCache
import com.ixtefen.sdk.android.announcement.jsInterface.model.AnnouncementCatalog
import com.ixtefen.sdk.android.announcement.jsInterface.model.AnnouncementCatalogList
import com.ixtefen.sdk.android.announcement.jsInterface.model.AnnouncementItem
import com.ixtefen.sdk.android.announcement.jsInterface.model.AnnouncementNavigationBarList
import com.ixtefen.sdk.android.announcement.model.AnnouncementEntity
import com.ixtefen.sdk.android.announcement.model.AnnouncementList
import com.ixtefen.sdk.android.announcement.model.AnnouncementNavigationBar
import com.ixtefen.sdk.android.webview.InternalWebView
import jsbridge.Bridge
import jsbridge.JsCallbackInvoker

class AnnouncementBridge(
    private val webView: InternalWebView,
    private val announcementList: AnnouncementList,
    private val announcementType: AnnouncementType
) : Bridge {

    override val name: String = "msdkAnnouncement"

    @JavascriptInterface
    fun getNavigationBarList(messageId: String, callbackFunctionName: String) {
        // The sort is stable, so bars with equal priority keep their order from announcementList;
        // for example, priorities 1, 5, 3 come out as 5, 3, 1.
        val sortedNavigationBars = announcementList.navigationBars.sortedWith(NavigationBarOrderComparator())
        val announcementNavigationBarList = AnnouncementNavigationBarList(sortedNavigationBars)
        JsCallbackInvoker(webView, callbackFunctionName, messageId).sendResult(announcementNavigationBarList)
    }

    @JavascriptInterface
    fun getCatalogList(messageId: String, navigationBarId: Long, callbackFunctionName: String) {
        // NAVIGABLE announcements without a catalog title are dropped, so they never appear as
        // catalog entries.
        val announcements = if (announcementType == AnnouncementType.NAVIGABLE) {
            announcementList.announcements
                .filter { it.isActiveForNavigationBar(navigationBarId) && it.payload.catalogTitle.isNotEmpty() }
        } else {
            announcementList.announcements.filter { it.isActiveForNavigationBar(navigationBarId) }
        }
        // An empty match is sent as an error rather than as an empty catalogList, whether no
        // announcement is active for the bar or all of them lack a title.
        val announcementCatalogList = if (announcements.isEmpty()) {
            AnnouncementCatalogList(error = AnnouncementErrors.dataNotFound())
        } else {
            AnnouncementCatalogList(
                catalogList = announcements.asSequence()
                    .filter { if (announcementType == AnnouncementType.NAVIGABLE) it.payload.catalogTitle.isNotEmpty() else true }
                    .sortedWith(CatalogOrderComparator())
                    .map { it.toCatalog() }
                    .toList()
            )
        }
        JsCallbackInvoker(webView, callbackFunctionName, messageId).sendResult(announcementCatalogList)
    }

    @JavascriptInterface
    fun getAnnouncement(messageId: String, id: Long, callbackFunctionName: String) {
        // Duplicate ids resolve to the first entry in list order, and an unknown id yields an item
        // that carries only the dataNotFound error.
        val announcement = announcementList.announcements.firstOrNull { it.id == id }?.let {
            // closeable is true when extraData is null or its isDisableClose is not true, so only
            // an explicit true makes the announcement non-closeable.
            AnnouncementItem(
                id = it.id,
                displayStartTimestamp = it.displayStartTimeInSeconds,
                title = it.payload.title,
                imageUrl = it.payload.imageUrl,
                content = it.payload.content,
                closeable = it.extraData?.isDisableClose != true
            )
        } ?: AnnouncementItem(error = AnnouncementErrors.dataNotFound())
        JsCallbackInvoker(webView, callbackFunctionName, messageId).sendResult(announcement)
    }

    @JavascriptInterface
    fun doNotShowAgain(messageId: String, id: Long, callbackFunctionName: String) {
        // The id is stored as its decimal text, so 42 is recorded under "42".
        AnnouncementSkipCache.markSkippedToday(id.toString())
    }

    private fun AnnouncementEntity.toCatalog(): AnnouncementCatalog = AnnouncementCatalog(
        id = id,
        displayStartTimestamp = displayStartTimeInSeconds,
        catalogTitle = payload.catalogTitle
    )

    /**
     * Swapping the arguments to compareValues puts higher priority first, the same rule
     * NavigationBarOrderComparator applies to navigation bars.
     */
    private class CatalogOrderComparator : Comparator<AnnouncementEntity> {
        override fun compare(p0: AnnouncementEntity, p1: AnnouncementEntity) =
            compareValues(p1.priority, p0.priority)
    }

    private class NavigationBarOrderComparator : Comparator<AnnouncementNavigationBar> {
        override fun compare(p0: AnnouncementNavigationBar, p1: AnnouncementNavigationBar) =
            compareValues(p1.priority, p0.priority)
    }

    companion object
}
