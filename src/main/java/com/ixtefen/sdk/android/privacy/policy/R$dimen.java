/*
 * Holds integer dimension identifiers for privacy policy text sizes and the title height.
 */
package com.ixtefen.sdk.android.privacy.policy;

public final class R$dimen {
    public static int privacy_policy_textsize_ml = 2131100235;
    public static int privacy_policy_textsize_s = 2131100236;
    public static int privacy_policy_title_height = 2131100237;
}
