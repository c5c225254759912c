/*
 * Invalid when file path, drawable resource and byte data are all unset.
 */
package com.ixtefen.sdk.android.share.model

fun ShareImageContent.isInvalid() = (filePath.isNullOrEmpty() && imageRes == 0 && imageData == null)
