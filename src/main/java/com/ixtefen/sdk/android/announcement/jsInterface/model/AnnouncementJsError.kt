/*
 * Defines one shared MSDKError constant, code 100, for invalid ids.
 */
package com.ixtefen.sdk.android.announcement.jsInterface.model

import com.ixtefen.sdk.android.model.MSDKError

object AnnouncementJsError {

    val INVALID_ID = MSDKError(100, "Invalid Id")

}
