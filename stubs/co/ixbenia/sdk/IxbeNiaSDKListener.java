// Stand-in for the IxbeNia captcha SDK (co.ixbenia.sdk, a vendor SDK not served here): only the
// members the SDK calls. The captcha is never challenged: requests pass through unchanged.
package co.ixbenia.sdk;

public class IxbeNiaSDKListener {
    public void onError(int errorCode, String error) { }
    public void onCaptchaCancelled() { }
    public void onCaptchaDismissed() { }
    public void onCaptchaSuccess() { }
}
