package com.ixtefen.sdk.android.share.model

import android.os.Parcelable

/**
 * Common type for share payloads; being Parcelable, implementations can be put into Bundles and
 * Intents.
 */
interface ShareContent : Parcelable
