/*
 * Holds integer style identifiers for the privacy policy title and its text.
 */
package com.ixtefen.sdk.android.privacy.policy;

public final class R$style {
    public static int privacy_policy_title = 2131756088;
    public static int privacy_policy_title_txt = 2131756089;
}
