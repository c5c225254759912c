package com.ixtefen.sdk.android.announcement.model

import com.google.gson.annotations.SerializedName as c_2

class AnnouncementExtraData {

    /**
     * Defaults to false when not set. The private setter blocks Kotlin callers from changing it.
     */
    @field:c_2("disable_close")
    var isDisableClose: Boolean = false
        private set
}
