/*
 * Holds integer string identifiers for privacy policy text: the description, the confirm title and
 * its ok and cancel labels, and related document names such as the user agreement.
 */
package com.ixtefen.sdk.android.privacy.policy;

public final class R$string {
    public static int children_privacy_policy = 2131689521;
    public static int privacy_policy = 2131689696;
    public static int privacy_policy_confirm_cancel = 2131689697;
    public static int privacy_policy_confirm_ok = 2131689698;
    public static int privacy_policy_confirm_title = 2131689699;
    public static int privacy_policy_desc = 2131689700;
    public static int third_party_sdk_disclosure = 2131689711;
    public static int user_agreement = 2131689718;
}
