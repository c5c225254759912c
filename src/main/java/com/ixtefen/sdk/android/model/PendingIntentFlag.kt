package com.ixtefen.sdk.android.model

import android.app.PendingIntent

/** Mirror to [PendingIntent] flag but write as Enum */
enum class PendingIntentFlag(val value: Int) {
    /**
     * Flag indicating that if the described PendingIntent already exists,
     * the current one should be canceled before generating a new one.
     */
    CANCEL_CURRENT(PendingIntent.FLAG_CANCEL_CURRENT),

    /**
     * Flag indicating that if the described PendingIntent does not
     * already exist, then simply return null instead of creating it.
     */
    NO_CREATE(PendingIntent.FLAG_NO_CREATE),

    /**
     * Flag indicating that the created PendingIntent should be one-shot.
     * In other words, after calling [android.app.PendingIntent.send]
     * on it, it will be canceled so that any further calls to it will fail,
     * and have [android.content.Intent.fillIn] called on its contents.
     * If this has not been canceled, it can also be canceled by calling
     * [android.app.PendingIntent.cancel].
     */
    ONE_SHOT(PendingIntent.FLAG_ONE_SHOT),

    /**
     * Flag indicating that if the described PendingIntent already exists,
     * then keep it but replace its extra data with what is in this new
     * Intent.
     */
    UPDATE_CURRENT(PendingIntent.FLAG_UPDATE_CURRENT);
}
