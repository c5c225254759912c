/*
 * Wraps a Retrofit instance so that its requests pass through the IxbeNia interceptor and cookie
 * jar, and runs service calls on the IO dispatcher. request builds a fresh wrapped Retrofit for
 * each call through buildIxbeNiaRetrofit, creates the service T and runs block on it, returning
 * failures as a Result through runCatchingError. Cancelling the captcha cancels that call. The
 * object's init hooks activity creation to change how the captcha WebView renders.
 */
package com.ixtefen.sdk.android.ixbenia

import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import co.ixbenia.sdk.CaptchaActivity
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import app.network.UserAgentInterceptor
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.runCatchingError
import java.lang.reflect.Proxy
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import okhttp3.OkHttpClient
import retrofit2.Retrofit

object IxbeNiaApiManager {

    const val FORCE_USER_AGENT = "BLOCKUA"

    fun buildIxbeNiaRetrofit(
        retrofit: Retrofit,
        ixbeNiaListener: OnIxbeNiaListener?,
        userAgent: String = ""
    ): Retrofit {
        // The cast throws ClassCastException if the Retrofit's call factory is not an
        // OkHttpClient.
        val client = retrofit.callFactory() as OkHttpClient
        val interceptor = IxbeNia(listener = ixbeNiaListener).interceptor()
        val interceptorList =
            if (userAgent.isNotEmpty()) listOf(interceptor, UserAgentInterceptor(userAgent)) else listOf(interceptor)

        // Both newBuilder calls copy the existing configuration, so the Retrofit passed in and its
        // client stay unchanged.
        return retrofit.newBuilder()
            .client(client.newBuilder()
                .cookieJar(interceptor.getIxbeNiaCookieJar(client.cookieJar))
                .apply {
                    // Appended after the client's existing interceptors, with IxbeNia ahead of
                    // the user-agent interceptor.
                    interceptors().addAll(interceptorList)
                }
                .build()
            ).build()
    }

    /**
     * The function is inline with reified T so that T::class.java can be read. T must be a
     * Retrofit service interface.
     */
    suspend inline fun <reified T, R> request(
        retrofit: Retrofit,
        crossinline block: suspend T.() -> R
    ): Result<R> = runCatchingError {
        coroutineScope {
            async(MSDKDispatchers.IO) {
                // A new listener, interceptor and client are built on every call, so each listener
                // cancels only its own async job.
                buildIxbeNiaRetrofit(retrofit, object : OnIxbeNiaListener {
                    override fun onCancelled() {
                        // The await call then throws a CancellationException whose cause is
                        // CommonError.USER_CANCELLED.
                        this@async.cancel("IxbeNia captcha cancelled", CommonError.USER_CANCELLED)
                    }
                }).create(T::class.java).run {
                    block(this)
                }
            }.await()
        }
    }

    /**
     * This runs once, on first access to the object, so the callback is registered once per
     * process.
     */
    init {
        // Callbacks other than onActivityPostCreated go to a no-op proxy.
        MSDK.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks by (Proxy.newProxyInstance(
            Application.ActivityLifecycleCallbacks::class.java.classLoader, arrayOf(
                Application.ActivityLifecycleCallbacks::class.java
            )
        ) { _, _, _ -> } as Application.ActivityLifecycleCallbacks) {
            override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) {
                super.onActivityPostCreated(activity, savedInstanceState)
                if (activity is CaptchaActivity) {
                    // Render the captcha WebView in software with a transparent background.
                    val captchaView = activity.findViewById<WebView>(co.ixbenia.sdk.R.id.captcha_view)
                    // The null-safe calls skip all three steps when the activity's layout has no
                    // captcha_view.
                    captchaView?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                    captchaView?.setBackgroundColor(Color.TRANSPARENT)
                    captchaView?.setBackgroundResource(android.R.color.transparent)
                }
            }
        })
    }

}
