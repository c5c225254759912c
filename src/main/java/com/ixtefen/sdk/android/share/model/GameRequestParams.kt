/*
 * Immutable holder for a game request's title, message, metadata and object id, created only
 * through Builder, where any field left unset becomes an empty string.
 */
package com.ixtefen.sdk.android.share.model

class GameRequestParams private constructor(
    val title: String,
    val message: String,
    val metaData: String,
    val objectId: String
) {

    class Builder {
        private var title: String = ""
        private var message: String = ""
        private var metaData: String = ""
        private var objectId: String = ""

        fun title(title: String) = apply { this.title = title }

        fun message(message: String) = apply { this.message = message }

        fun metaData(metaData: String) = apply { this.metaData = metaData }

        fun objectId(objectId: String) = apply { this.objectId = objectId }

        /**
         * Copies the builder's current values, so the builder can still be changed and reused
         * afterwards.
         */
        fun build() = GameRequestParams(
            title = title,
            message = message,
            metaData = metaData,
            objectId = objectId
        )
    }
}
