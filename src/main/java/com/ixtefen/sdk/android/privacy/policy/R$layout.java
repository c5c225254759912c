/*
 * Holds integer layout identifiers for the privacy policy dialog and its detail dialog.
 */
package com.ixtefen.sdk.android.privacy.policy;

public final class R$layout {
    public static int layout_privacy_policy_detail_dialog = 2131427391;
    public static int layout_privacy_policy_dialog = 2131427392;
}
