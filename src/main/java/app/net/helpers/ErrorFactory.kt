package app.net.helpers

import msdk.MsdkError

/** An error with a message added to it. */
object ErrorFactory {
    fun create(error: MsdkError, message: String?): MsdkError = withMessage(error, message)
}
