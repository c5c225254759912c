// Stand-in for the IxbeNia captcha SDK (co.ixbenia.sdk, a vendor SDK not served here): only the
// members the SDK calls. The captcha is never challenged: requests pass through unchanged.
package co.ixbenia.sdk;

public class IxbeNiaEvent { }
