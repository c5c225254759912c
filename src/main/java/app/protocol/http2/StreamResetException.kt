package app.protocol.http2

import java.io.IOException

/** Thrown when a stream was reset. */
class StreamResetException(
        @JvmField val errorCode: ErrorCode) : IOException("stream was reset: $errorCode")
