/*
 * Groups a title, a message and a metadata string into an immutable value. Since the constructor
 * is private, its Builder is the only way to create one. Unlike the other share types shown, it
 * implements no Parcelable interface.
 */
package app.share

class SharePayload private constructor(
    val title: String,
    val message: String,
    val metaData: String,
    private val objectId: String,
) {
    class Builder {
        private var title: String = ""
        private var message: String = ""
        private var metaData: String = ""
        private var objectId: String = ""

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setMetaData(metaData: String): Builder {
            this.metaData = metaData
            return this
        }

        fun setObjectId(objectId: String): Builder {
            this.objectId = objectId
            return this
        }

        /**
         * Fields that were never set stay as empty strings, so Builder().build() gives four empty
         * values.
         */
        fun build(): SharePayload {
            return SharePayload(
                title = title,
                message = message,
                metaData = metaData,
                objectId = objectId
            )
        }
    }
}
