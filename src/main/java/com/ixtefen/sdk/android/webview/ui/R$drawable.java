/*
 * Holds integer drawable identifiers for the web view screen's navigation bar icons and its retry
 * error dialog, as non-final static fields.
 */
package com.ixtefen.sdk.android.webview.ui;

public final class R$drawable {
    public static int com_ixtefen_sdk_android_browser = 2131165315;
    public static int com_ixtefen_sdk_android_close = 2131165316;
    /**
     * The back and forward arrows each come in three entries: a base drawable, a disabled one and
     * an enabled one.
     */
    public static int com_ixtefen_sdk_android_left = 2131165317;
    public static int com_ixtefen_sdk_android_left_disabled = 2131165318;
    public static int com_ixtefen_sdk_android_left_enabled = 2131165319;
    public static int com_ixtefen_sdk_android_refresh = 2131165320;
    public static int com_ixtefen_sdk_android_right = 2131165321;
    public static int com_ixtefen_sdk_android_right_disabled = 2131165322;
    public static int com_ixtefen_sdk_android_right_enabled = 2131165323;
    /**
     * The retry-prefixed entries cover the button and dialog backgrounds, plus the caution, close
     * and retry icons.
     */
    public static int com_ixtefen_sdk_retry_btn_bg = 2131165324;
    public static int com_ixtefen_sdk_retry_close_btn_bg = 2131165325;
    public static int com_ixtefen_sdk_retry_dialog_bg = 2131165326;
    public static int com_ixtefen_sdk_retry_ic_caution = 2131165327;
    public static int com_ixtefen_sdk_retry_ic_close = 2131165328;
    public static int com_ixtefen_sdk_retry_ic_retry = 2131165329;
}
