/*
 * Holds integer view identifiers for the privacy policy dialog and its detail view: agree and
 * reject controls, description, title, close control and a web view wrapper.
 */
package com.ixtefen.sdk.android.privacy.policy;

public final class R$id {
    public static int privacy_policy_agree = 2131231087;
    public static int privacy_policy_desc = 2131231088;
    public static int privacy_policy_detail_close = 2131231089;
    public static int privacy_policy_detail_title = 2131231090;
    public static int privacy_policy_reject = 2131231091;
    public static int privacy_policy_webview_wrapper = 2131231092;
}
