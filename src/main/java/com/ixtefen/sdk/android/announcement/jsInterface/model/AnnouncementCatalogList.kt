package com.ixtefen.sdk.android.announcement.jsInterface.model

import com.google.gson.annotations.SerializedName as c_2

import msdk.MsdkError

/**
 * The list defaults to empty with no error. A failure result carries only the error code and
 * message.
 */
class AnnouncementCatalogList(
    @c_2("catalog_list")
    private var catalogList: List<AnnouncementCatalog> = emptyList(),
    error: MsdkError? = null,
) : AnnouncementJsResult(error)
