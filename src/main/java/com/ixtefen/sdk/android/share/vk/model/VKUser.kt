package com.ixtefen.sdk.android.share.vk.model

/**
 * VK user.
 */
class VKUser(
    /**
     * URL of the user avatar.
     */
    val avatarUrl: String,
    /**
     * User's first name.
     */
    val firstName: String,
    /**
     * User's last name.
     */
    val lastName: String,
    /**
     * User's screen name.
     */
    val screenName: String
)
