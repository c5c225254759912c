/*
 * Invalid when there is neither a video path nor a raw resource.
 */
package com.ixtefen.sdk.android.share.model

fun ShareVideoContent.isInvalid() = (videoPath.isNullOrEmpty() && videoRes == 0)
