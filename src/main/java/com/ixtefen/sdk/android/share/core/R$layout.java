/*
 * Holds integer layout identifiers for the share dialog and the video control.
 */
package com.ixtefen.sdk.android.share.core;

public final class R$layout {
    public static int layout_share_dialog = 2131427393;
    public static int layout_video_control = 2131427394;
}
