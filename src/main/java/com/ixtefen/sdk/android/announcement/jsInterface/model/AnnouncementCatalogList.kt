package com.ixtefen.sdk.android.announcement.jsInterface.model

import com.google.gson.annotations.SerializedName

import msdk.MsdkError

/**
 * A JS result that carries catalogs under "catalog_list". The error code and message come from the
 * optional MsdkError.
 */
class AnnouncementCatalogList(
    @SerializedName("catalog_list")
    private var catalogList: List<AnnouncementCatalog> = emptyList(),
    error: MsdkError? = null,
) : AnnouncementJsResult(error)
