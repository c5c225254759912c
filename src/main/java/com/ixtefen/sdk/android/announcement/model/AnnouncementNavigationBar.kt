/*
 * Navigation bar entry that adds a JSON priority to its base type.
 */
package com.ixtefen.sdk.android.announcement.model

import com.google.gson.annotations.SerializedName

class AnnouncementNavigationBar(
        @field:SerializedName("priority")
        val priority: Int
) : AnnouncementBaseNavigationBar()
