// Stand-in for the IxbeNia captcha SDK (co.ixbenia.sdk, a vendor SDK not served here): only the
// members the SDK calls. The captcha is never challenged: requests pass through unchanged.
package co.ixbenia.sdk;

import android.content.Context;
import android.view.MotionEvent;

public class IxbeNiaSDK {
    public enum BackBehaviour { GO_BACK, CLOSE }

    private IxbeNiaSDKListener listener;
    private String cookie = "";

    public static IxbeNiaSDK with(Context context, String clientKey, String version) {
        return new IxbeNiaSDK();
    }

    public void listener(IxbeNiaSDKListener listener) { this.listener = listener; }

    public void bypassAcceptHeader(boolean bypass) { }

    public void activateIxbeniaLogger(boolean enabled) { }

    public void backBehaviour(BackBehaviour behaviour) { }

    public void setCookie(String cookie) { this.cookie = cookie; }

    public String getCookieWithAttributes() { return cookie; }

    public void handleTouchEvent(MotionEvent event) { }

    public void logEvent(IxbeNiaEvent event) { }
}
