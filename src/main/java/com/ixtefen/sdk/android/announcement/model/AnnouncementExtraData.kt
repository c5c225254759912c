/*
 * Optional announcement flags parsed by Gson; disable_close reads false when the JSON omits it.
 */
package com.ixtefen.sdk.android.announcement.model

import com.google.gson.annotations.SerializedName

class AnnouncementExtraData {

    @field:SerializedName("disable_close")
    var isDisableClose: Boolean = false
        private set
}
