// Stand-in for the IxbeNia captcha SDK (co.ixbenia.sdk, a vendor SDK not served here): only the
// members the SDK calls. The captcha is never challenged: requests pass through unchanged.
package co.ixbenia.sdk;

import android.content.Context;
import java.io.IOException;
import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.Response;

public class IxbeNiaInterceptor implements Interceptor {
    public IxbeNiaInterceptor(Context context, IxbeNiaSDK sdk) { }

    public CookieJar getIxbeNiaCookieJar(CookieJar cookieJar) { return cookieJar; }

    @Override
    public Response intercept(Chain chain) throws IOException { return chain.proceed(chain.request()); }
}
