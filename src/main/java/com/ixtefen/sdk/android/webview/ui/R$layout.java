/*
 * Holds integer layout identifiers for the web view activity, its horizontal and vertical
 * navigation bars, and the error overlay.
 */
package com.ixtefen.sdk.android.webview.ui;

public final class R$layout {
    public static int garena_sdk_activity_webview = 2131427383;
    public static int garena_sdk_layout_horizontal_navigation_bar = 2131427385;
    public static int garena_sdk_layout_vertical_navigation_bar = 2131427387;
    public static int garena_sdk_webview_error_overlay = 2131427388;
}
