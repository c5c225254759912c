/*
 * Declares a single check that decides whether it matches a platform type.
 */
package com.ixtefen.sdk.android

interface PlatformMatcher {
    fun match(platformType: Int): Boolean
}
