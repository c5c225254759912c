/*
 * Holds integer view identifiers for the web view screen: navigation buttons, error overlay views,
 * the root background and the web view itself.
 */
package com.ixtefen.sdk.android.webview.ui;

public final class R$id {
    public static int btn_back = 2131230821;
    public static int btn_browser = 2131230822;
    public static int btn_close = 2131230823;
    public static int btn_forward = 2131230824;
    public static int btn_refresh = 2131230825;
    public static int btn_retry = 2131230826;
    public static int error_message_desc = 2131230925;
    public static int error_message_title = 2131230926;
    public static int ic_caution = 2131230960;
    public static int navigation_bar = 2131231047;
    public static int root_bg = 2131231108;
    /**
     * The tag_ entries are drawn from the same id space as the view ids above.
     */
    public static int tag_id = 2131231177;
    public static int tag_is_loading = 2131231178;
    public static int tag_params = 2131231182;
    public static int tag_progress = 2131231183;
    public static int web_view = 2131231251;
}
