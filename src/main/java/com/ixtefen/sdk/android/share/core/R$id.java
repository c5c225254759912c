/*
 * Holds integer view identifiers for the share dialog and video control layouts as non-final
 * static fields. The fields are listed alphabetically, so video control ids such as play_button
 * and total_time are mixed in with the others.
 */
package com.ixtefen.sdk.android.share.core;

public final class R$id {
    public static int avatar = 2131230806;
    public static int closeButton = 2131230852;
    public static int current_time = 2131230875;
    public static int displayName = 2131230900;
    public static int divider = 2131230902;
    public static int logo = 2131230988;
    public static int play_button = 2131231084;
    public static int progress = 2131231093;
    public static int remainingCharCount = 2131231101;
    public static int sendButton = 2131231134;
    public static int shareContent = 2131231135;
    public static int shareImage = 2131231136;
    public static int shareVideoLayout = 2131231137;
    public static int total_time = 2131231222;
    public static int userName = 2131231241;
}
