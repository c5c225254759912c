/*
 * Adds IxbeNia to a Retrofit instance's OkHttp client and restyles the IxbeNia captcha screen. The
 * first access to IxbeNiaSetup runs its init, registering one lifecycle callback on the
 * application. installInterceptor reads the existing OkHttpClient and builds the interceptor. It
 * then wraps the cookie jar and returns a Retrofit rebuilt around a new client. The callbacks
 * class sends every callback to a no-op proxy except post-created, where it changes how the
 * captcha WebView draws.
 */
package ixbenia

import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import app.callback.SdkCore
import co.ixbenia.sdk.CaptchaActivity
import co.ixbenia.sdk.R
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import app.network.UserAgentInterceptor
import okhttp3.Interceptor
import com.ixtefen.sdk.android.ixbenia.IxbeNia as IxbeNiaClient
import com.ixtefen.sdk.android.ixbenia.OnIxbeNiaListener as GooglePaymentProvider
import okhttp3.OkHttpClient
import retrofit2.Retrofit

object IxbeNiaSetup {

    /**
     * Runs once per process, on first use of this object, and nothing here unregisters the
     * callback.
     */
    init {
        SdkCore.instance.application.registerActivityLifecycleCallbacks(
            CaptchaLifecycleCallbacks()
        )
    }

    /**
     * Returns a copy of [retrofit] whose OkHttp client carries the IxbeNia interceptor and its
     * cookie jar, with a "BLOCKUA" [UserAgentInterceptor] in front when [bypassAcceptHeader] is set.
     */
    fun installInterceptor(
        retrofit: Retrofit,
        listener: GooglePaymentProvider?,
        bypassAcceptHeader: Boolean = false
    ): Retrofit {
        // The cast throws ClassCastException if the Retrofit call factory is not an OkHttpClient.
        val client = retrofit.callFactory() as OkHttpClient
        // IxbeNiaClient here is the aliased library type IxbeNia, not the class of that name in
        // this package. Its interceptor() may give null, which the calls below tolerate.
        val ixbeNiaInterceptor = IxbeNiaClient(
            listener = listener
        ).interceptor()
        // Wraps the client's existing jar.
        val cookieJar = ixbeNiaInterceptor?.getIxbeNiaCookieJar(client.cookieJar)

        // The user-agent interceptor goes ahead of IxbeNia's; a null IxbeNia interceptor is
        // dropped by filterNotNull.
        val interceptors = buildList<Interceptor?> {
            // For example, bypass on with a non-null interceptor gives [UserAgentInterceptor,
            // IxbeNia]. Bypass off with a null interceptor gives an empty list.
            if (bypassAcceptHeader) {
                add(UserAgentInterceptor("BLOCKUA"))
            }
            add(ixbeNiaInterceptor)
        }.filterNotNull()

        val builder = retrofit.newBuilder()
        val clientBuilder = client.newBuilder().apply {
            // With no IxbeNia jar, the client keeps its existing cookie jar.
            if (cookieJar != null) this.cookieJar(cookieJar)
            // These are appended after the client's own interceptors, so those run first.
            interceptors().addAll(interceptors)
        }
        // The passed retrofit is not altered, so callers must use the returned instance.
        return builder.client(clientBuilder.build()).build()
    }

    /**
     * Draws the IxbeNia captcha WebView in software with a transparent background once its
     * [CaptchaActivity] is created; every other callback goes to a no-op [Proxy] delegate.
     */
    private class CaptchaLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

        /**
         * A dynamic proxy implementing the callbacks interface, so each overridden method can
         * forward to it without writing an empty body.
         */
        private val delegate: Application.ActivityLifecycleCallbacks =
            Proxy.newProxyInstance(
                Application.ActivityLifecycleCallbacks::class.java.classLoader,
                arrayOf(Application.ActivityLifecycleCallbacks::class.java),
                NoOpInvocationHandler
            ) as Application.ActivityLifecycleCallbacks

        /**
         * Ignores its arguments and returns Unit. Every method on the interface returns void, so
         * there is nothing to produce.
         */
        private object NoOpInvocationHandler : InvocationHandler {
            override fun invoke(proxy: Any, method: Method, args: Array<out Any>?) = Unit
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) =
            delegate.onActivityCreated(activity, savedInstanceState)

        override fun onActivityDestroyed(activity: Activity) =
            delegate.onActivityDestroyed(activity)

        override fun onActivityPaused(activity: Activity) =
            delegate.onActivityPaused(activity)

        /**
         * The platform calls this after the activity's onCreate, on API 29 and above, so the
         * captcha layout exists by then.
         */
        override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) {
            super.onActivityPostCreated(activity, savedInstanceState)

            // Activities other than the captcha screen are left untouched.
            if (activity is CaptchaActivity) {
                // If the captcha view id is absent, the safe call skips the styling.
                activity.findViewById<WebView>(R.id.captcha_view)?.apply {
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                    setBackgroundColor(Color.TRANSPARENT)
                    // This replaces the background set on the previous line with the transparent
                    // color resource.
                    setBackgroundResource(android.R.color.transparent)
                }
            }
        }

        override fun onActivityResumed(activity: Activity) =
            delegate.onActivityResumed(activity)

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) =
            delegate.onActivitySaveInstanceState(activity, outState)

        override fun onActivityStarted(activity: Activity) =
            delegate.onActivityStarted(activity)

        override fun onActivityStopped(activity: Activity) =
            delegate.onActivityStopped(activity)
    }
}
