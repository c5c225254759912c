/*
 * Holds integer drawable identifiers for the privacy policy dialog's backgrounds, corner buttons
 * and close icon.
 */
package com.ixtefen.sdk.android.privacy.policy;

public final class R$drawable {
    public static int privacy_policy_bottom_border_bg = 2131165445;
    public static int privacy_policy_close = 2131165446;
    public static int privacy_policy_corner_button = 2131165447;
    /**
     * The normal and pressed corner button entries sit beside the base corner button entry.
     */
    public static int privacy_policy_corner_button_normal = 2131165448;
    public static int privacy_policy_corner_button_pressed = 2131165449;
    public static int privacy_policy_corner_gray = 2131165450;
    public static int privacy_policy_dialog_corner_bg = 2131165451;
}
