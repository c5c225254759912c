/*
 * These are the permissions VKLoginParams can request, parcelled by constant name.
 */
package com.ixtefen.sdk.android.login.vk.model

enum class VKPermission {
    WALL, PHOTOS, FRIENDS, VIDEO
}
