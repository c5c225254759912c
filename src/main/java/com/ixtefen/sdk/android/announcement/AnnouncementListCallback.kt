/*
 * Receives events from an announcement-list request; every method has an empty default body, so
 * implementers override only what they need.
 */
package com.ixtefen.sdk.android.announcement

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.announcement.model.AnnouncementList

interface AnnouncementListCallback {

    fun onStartRequestAnnouncementList() {}

    fun onDialogShown() {}

    fun onDialogClosed() {}

    fun onResult(result: Result<AnnouncementList>) {}

}
