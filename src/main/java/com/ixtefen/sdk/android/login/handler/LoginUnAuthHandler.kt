/*
 * Declares a suspending unauthorize operation whose implementations report a Boolean result;
 * callers must invoke it from a coroutine.
 */
package com.ixtefen.sdk.android.login.handler

interface LoginUnAuthHandler {
    suspend fun unAuthorize(): Boolean
}
