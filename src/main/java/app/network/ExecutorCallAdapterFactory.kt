/*
 * Wraps Retrofit Call return types so that a non-successful response with a JSON error body is
 * turned into a successful response holding the parsed body before the caller's callback sees it.
 * The factory resolves the element type, callback executor and body converter. The adapter wraps
 * each Call in ExecutorCallbackCall, which forwards every member to the delegate but intercepts
 * enqueue with a wrapper callback. That wrapper moves to the callback executor when there is one
 * and only there tries the error-body conversion, reading through ExceptionCatchingResponseBody so
 * a read failure can replace the converter's exception.
 */
package app.network

import app.net.helpers.ResponseUtils
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Timeout
import okio.buffer
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.SkipCallbackExecutor
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.Executor

class ExecutorCallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null lets Retrofit try the next registered factory for any return type other
        // than Call.
        if (getRawType(returnType) != Call::class.java) return null
        if (returnType !is ParameterizedType) {
            throw IllegalArgumentException("Call return type must be parameterized as Call<Foo> or Call<? extends Foo>")
        }
        // For Call<? extends Foo> this yields Foo, which is both the declared response type and
        // the target type of the error-body converter.
        val responseType = getParameterUpperBound(0, returnType)
        val executor: Executor? =
            retrofit.callbackExecutor()?.takeUnless { annotations.any { annotation -> annotation is SkipCallbackExecutor } }
        val converter = retrofit.responseBodyConverter<Any>(responseType, annotations)
        return ExecutorCallAdapter(responseType, executor, converter)
    }

    private class ExecutorCallAdapter(
        private val type: Type,
        private val callbackExecutor: Executor?,
        private val converters: Converter<ResponseBody, *>
    ) : CallAdapter<Any, Call<Any>> {
        override fun responseType(): Type = type

        override fun adapt(call: Call<Any>): Call<Any> =
            ExecutorCallbackCall(call, converters, callbackExecutor)
    }

    private class ExecutorCallbackCall(
        private val delegate: Call<Any>,
        private val converters: Converter<ResponseBody, *>,
        private val callbackExecutor: Executor?
    ) : Call<Any> {
        override fun clone(): Call<Any> = ExecutorCallbackCall(delegate.clone(), converters, callbackExecutor)

        override fun cancel() {
            delegate.cancel()
        }

        override fun request(): Request = delegate.request()

        override fun isCanceled(): Boolean = delegate.isCanceled

        /**
         * Synchronous execution returns the delegate's response as it is; error-body conversion
         * only happens on the enqueue path.
         */
        override fun execute(): Response<Any> = delegate.execute()

        override fun isExecuted(): Boolean = delegate.isExecuted

        override fun timeout(): Timeout = delegate.timeout()

        override fun enqueue(callback: Callback<Any>) {
            delegate.enqueue(ExecutorCallbackWrapper(callback, this))
        }

        // Turns a JSON error body into a successful response carrying the converted body.
        private fun convertResponse(error: Response<Any>): Response<Any> {
            // Responses that ResponseUtils marks as retryable, that lack an error body or that are
            // not JSON are handed back untouched and reach onResponse as errors.
            if (ResponseUtils.isRetryableStatus(error)) return error
            val body = error.errorBody() ?: return error
            if (!ResponseUtils.isJsonMediaType(body.contentType())) return error

            val wrapped = ExceptionCatchingResponseBody(body)
            return try {
                // Response.success builds a synthetic 200 response, so the caller sees
                // isSuccessful as true and the original error code is not carried over.
                Response.success(converters.convert(wrapped))
            } catch (throwable: RuntimeException) {
                // If reading the body failed, the stored IOException is thrown in place of the
                // converter's RuntimeException; otherwise the RuntimeException propagates. Either
                // way dispatchResponse reports it through onFailure.
                wrapped.throwStoredFailure()
                throw throwable
            }
        }

        private class ExecutorCallbackWrapper(
            private val callback: Callback<Any>,
            private val owner: ExecutorCallbackCall
        ) : Callback<Any> {
            override fun onFailure(call: Call<Any>, throwable: Throwable) {
                dispatchFailure(call, throwable)
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // A response that arrives after cancel is reported as an IOException failure
                // against the outer call instead of being delivered.
                if (call.isCanceled) {
                    dispatchFailure(owner, IOException("Canceled"))
                } else {
                    dispatchResponse(call, response)
                }
            }

            private fun dispatchFailure(call: Call<Any>, throwable: Throwable) {
                val notify = { callback.onFailure(call, throwable) }
                // execute returns Unit, so the elvis branch calls notify directly only when there
                // is no executor.
                owner.callbackExecutor?.execute { notify() } ?: notify()
            }

            private fun dispatchResponse(call: Call<Any>, response: Response<Any>) {
                // Conversion happens inside the dispatched block, so it runs on the executor
                // thread; a conversion failure is reported through onFailure.
                val notify: () -> Unit = {
                    if (response.isSuccessful) {
                        callback.onResponse(call, response)
                    } else {
                        // Example: a 422 with a JSON body converts to a success response; if
                        // conversion throws, onFailure is called and converted stays null, so
                        // onResponse is skipped.
                        val converted = try {
                            owner.convertResponse(response)
                        } catch (throwable: Exception) {
                            callback.onFailure(call, throwable)
                            null
                        }
                        if (converted != null) callback.onResponse(call, converted)
                    }
                }
                owner.callbackExecutor?.execute { notify() } ?: notify()
            }
        }
    }

    // Keeps the I/O failure hit while reading so it can be rethrown after a failed conversion.
    private class ExceptionCatchingResponseBody(
        private val delegate: ResponseBody
    ) : ResponseBody() {
        private var failure: IOException? = null

        /**
         * Built eagerly from delegate.source(); every read goes through this forwarding source, so
         * an IOException is recorded before it is rethrown to the converter.
         */
        private val bufferedSource: BufferedSource = object : ForwardingSource(delegate.source()) {
            override fun read(sink: Buffer, byteCount: Long): Long = try {
                super.read(sink, byteCount)
            } catch (throwable: IOException) {
                recordFailure(throwable)
                throw throwable
            }
        }.buffer()

        private fun recordFailure(throwable: IOException) {
            failure = throwable
        }

        override fun contentLength(): Long = delegate.contentLength()

        override fun contentType(): MediaType? = delegate.contentType()

        override fun source(): BufferedSource = bufferedSource

        override fun close() {
            delegate.close()
        }

        fun throwStoredFailure() {
            failure?.let { throw it }
        }
    }
}
