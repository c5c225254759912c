/*
 * Looks up platform-specific login handlers. Each getter scans the registered platform components
 * and keeps the LoginComponent instances that match the platform type. It returns the first
 * non-null handler one of them builds, or null if none does. The sequence is lazy, so components
 * after the first successful build are neither matched nor asked to build.
 */
package com.ixtefen.sdk.android.login.handler

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.component.PlatformComponentRegistry
import com.ixtefen.sdk.android.login.LoginComponent

internal object LoginHandlersFactory {
    fun getAuthHandler(
        activity: Activity,
        activityResultCaller: ActivityResultCaller,
        platformType: Int
    ): LoginAuthHandler? {
        // A matching component may still return null, and the search then moves on to the next
        // match.
        return PlatformComponentRegistry
            .components.asSequence()
            .filterIsInstance<LoginComponent>()
            .filter { it.match(platformType) }
            .firstNotNullOfOrNull { it.buildAuthHandler(platformType, activity, activityResultCaller) }
    }

    /**
     * Unlike the auth handler, this lookup needs no ActivityResultCaller.
     */
    fun getUnAuthHandler(
        activity: Activity,
        platformType: Int
    ): LoginUnAuthHandler? {
        return PlatformComponentRegistry
            .components.asSequence()
            .filterIsInstance<LoginComponent>()
            .filter { it.match(platformType) }
            .firstNotNullOfOrNull { it.buildUnAuthHandler(platformType, activity) }
    }

    fun getTokenHandler(
        activity: Activity,
        platformType: Int
    ): LoginTokenHandler? {
        return PlatformComponentRegistry
            .components.asSequence()
            .filterIsInstance<LoginComponent>()
            .filter { it.match(platformType) }
            .firstNotNullOfOrNull { it.buildTokenHandler(platformType, activity) }
    }

    fun getTokenOwner(
        activity: Activity,
        platformType: Int
    ): LoginTokenOwner? {
        return PlatformComponentRegistry
            .components.asSequence()
            .filterIsInstance<LoginComponent>()
            .filter { it.match(platformType) }
            .firstNotNullOfOrNull { it.buildTokenOwner(platformType, activity) }
    }
}
