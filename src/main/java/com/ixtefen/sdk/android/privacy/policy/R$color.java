/*
 * Holds integer color resource identifiers for the privacy policy dialog as non-final static
 * fields, with consecutive values.
 */
package com.ixtefen.sdk.android.privacy.policy;

public final class R$color {
    public static int privacy_policy_background_gray = 2131034741;
    public static int privacy_policy_btn_orange = 2131034742;
    public static int privacy_policy_btn_orange_pressed = 2131034743;
    public static int privacy_policy_dark = 2131034744;
    public static int privacy_policy_light_gray = 2131034745;
}
