/*
 * Answers announcement queries from page script in an InternalWebView, reading the
 * AnnouncementList passed at construction without changing it. Each bridge method sends its answer
 * through a JsCallback built from the messageId and callback function name instead of returning a
 * value, so the page matches replies to requests by messageId. Navigation bars come back ordered
 * by priority, and catalogs for one bar by display start time. Single announcements are looked up
 * by id, and lookups that find nothing answer with the dataNotFound error.
 */
package com.ixtefen.sdk.android.announcement.jsInterface

import android.webkit.JavascriptInterface

import com.ixtefen.sdk.android.announcement.jsInterface.model.AnnouncementCatalog
import com.ixtefen.sdk.android.announcement.jsInterface.model.AnnouncementCatalogList
import com.ixtefen.sdk.android.announcement.jsInterface.model.AnnouncementItem
import com.ixtefen.sdk.android.announcement.jsInterface.model.AnnouncementNavigationBarList
import com.ixtefen.sdk.android.announcement.model.AnnouncementList
import com.ixtefen.sdk.android.jsInterface.JsCallback
import com.ixtefen.sdk.android.jsInterface.JsInterface
import com.ixtefen.sdk.android.webview.InternalWebView
import announcementerror.AnnouncementErrors

internal class AnnouncementJsInterface(
    private val webView: InternalWebView,
    private val list: AnnouncementList,
) : JsInterface {

    override val name: String = "msdkAnnouncement"

    @JavascriptInterface
    fun getNavigationBarList(
        messageId: String,
        callbackFunctionName: String,
    ) {
        // Highest priority comes first, so priorities 1, 5, 3 arrive as 5, 3, 1; equal priorities
        // keep their list order because the sort is stable.
        JsCallback(
            webViewCore = webView,
            callbackFunctionName = callbackFunctionName,
            messageId = messageId,
        ).onResult(
            result = AnnouncementNavigationBarList(
                navigationBars = list.navigationBars.sortedByDescending { it.priority }
            )
        )
    }

    @JavascriptInterface
    fun getCatalogList(
        messageId: String,
        navigationBarId: Long,
        callbackFunctionName: String,
    ) {
        // Keeps announcements that are active for the requested bar and have a catalog title; ones
        // without a title never appear as catalog entries.
        val catalogs = list.announcements.asSequence()
            .filter { it.isActiveForNavigationBar(navigationBarId) && it.payload.catalogTitle.isNotEmpty() }
            .toList()

        JsCallback(
            webViewCore = webView,
            callbackFunctionName = callbackFunctionName,
            messageId = messageId,
        ).onResult(
            result = if (catalogs.isEmpty()) {
                // An empty match is reported as an error object rather than an empty catalog list.
                AnnouncementCatalogList(
                    error = AnnouncementErrors.dataNotFound(),
                )
            } else {
                // The newest display start comes first: start times 100, 300, 200 are listed as
                // 300, 200, 100.
                AnnouncementCatalogList(
                    catalogList = catalogs.asSequence()
                        .filter { it.payload.catalogTitle.isNotEmpty() } // catalog title
                        .sortedByDescending { it.displayStartTimeInSeconds }
                        .map {
                            AnnouncementCatalog(
                                id = it.id,
                                displayStartTimestamp = it.displayStartTimeInSeconds,
                                catalogTitle = it.payload.catalogTitle
                            )
                        }
                        .toList(),
                )
            },
        )
    }

    @JavascriptInterface
    fun getAnnouncement(
        messageId: String,
        announcementId: Long,
        callbackFunctionName: String,
    ) {
        // If several announcements share the id, the first in list order is returned.
        val announcement = list.announcements.firstOrNull {
            it.id == announcementId
        }

        JsCallback(
            webViewCore = webView,
            callbackFunctionName = callbackFunctionName,
            messageId = messageId,
        ).onResult(
            result = if (announcement != null) {
                // closeable is false only when extraData exists and isDisableClose is true; a
                // missing extraData or flag leaves the announcement closeable.
                AnnouncementItem(
                    id = announcement.id,
                    displayStartTimestamp = announcement.displayStartTimeInSeconds,
                    title = announcement.payload.title,
                    imageUrl = announcement.payload.imageUrl,
                    content = announcement.payload.content,
                    closeable = announcement.extraData?.isDisableClose != true,
                )
            } else {
                AnnouncementItem(
                    error = AnnouncementErrors.dataNotFound(),
                )
            }
        )
    }
}
