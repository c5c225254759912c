/*
 * Holds integer drawable identifiers for the share dialog and the video controls: close icon,
 * backgrounds, play and pause buttons, and seek bar parts.
 */
package com.ixtefen.sdk.android.share.core;

public final class R$drawable {
    public static int share_close = 2131165452;
    public static int share_dialog_bg = 2131165453;
    public static int share_send_button_bg = 2131165454;
    public static int video_pause_button = 2131165459;
    public static int video_play_button = 2131165460;
    public static int video_seek_bar_progress = 2131165461;
    public static int video_seek_bar_thumb = 2131165462;
}
