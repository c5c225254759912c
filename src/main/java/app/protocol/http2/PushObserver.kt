package app.protocol.http2

import okio.BufferedSource
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header

/**
 * Listener which is notified when a remote peer pushes a stream.
 */
interface PushObserver {
    /**
     * Describes the request of a pushed stream.
     *
     * @param streamId ID of the pushed stream.
     * @param requestHeaders headers of the pushed request.
     */
    fun onRequest(streamId: Int, requestHeaders: List<Header>): Boolean

    /**
     * The response headers corresponding to a pushed stream.
     *
     * @param streamId ID of the pushed stream.
     * @param responseHeaders headers of the pushed response.
     * @param last true when this is the final frame for this stream.
     */
    fun onHeaders(streamId: Int, responseHeaders: List<Header>, last: Boolean): Boolean

    /**
     * A chunk of response data corresponding to a pushed stream. This data must either be read or
     * skipped.
     *
     * @param streamId ID of the pushed stream.
     * @param source location of `byteCount` bytes of data.
     * @param byteCount number of bytes to read or skip from `source`.
     * @param last true when this is the final data frame for this stream.
     */
    fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean

    /**
     * Indicates the reason why this stream was reset.
     */
    fun onReset(streamId: Int, errorCode: ErrorCode)

    companion object {
        /**
         * An observer that skips pushed data and returns true from every callback.
         */
        @JvmField
        val NONE: PushObserver = object : PushObserver {
            // Nothing here looks at the stream id or headers, so every pushed request gets the
            // same true result.
            override fun onRequest(streamId: Int, requestHeaders: List<Header>): Boolean {
                return true
            }

            override fun onHeaders(streamId: Int, responseHeaders: List<Header>, last: Boolean): Boolean {
                return true
            }

            // The return value stays true whatever the last flag says. Each chunk is handled the
            // same way.
            override fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean {
                // Pushed data must be read or skipped. Skipping exactly byteCount bytes consumes
                // this frame's data without reading it.
                source.skip(byteCount.toLong())
                return true
            }

            // Resets are ignored. This observer keeps no per-stream state, so a reset leaves
            // nothing to release.
            override fun onReset(streamId: Int, errorCode: ErrorCode) {
            }
        }
    }
}
