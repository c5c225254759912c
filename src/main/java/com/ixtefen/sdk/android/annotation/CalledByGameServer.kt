package com.ixtefen.sdk.android.annotation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * This annotation is set to notify game server side can call this properly.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION)
annotation class CalledByGameServer
