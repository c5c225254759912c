package app.share

import android.os.Parcelable

/**
 * Any content that can be handed to a share channel; carried to the share proxy as a Parcelable.
 */
interface MediaItem : Parcelable
