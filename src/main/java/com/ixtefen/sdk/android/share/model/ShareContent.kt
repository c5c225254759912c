package com.ixtefen.sdk.android.share.model

import app.share.MediaItem

/**
 * Common type for share payloads; being Parcelable, implementations can be put into Bundles and
 * Intents, and reach the share proxy as a [MediaItem].
 */
interface ShareContent : MediaItem
