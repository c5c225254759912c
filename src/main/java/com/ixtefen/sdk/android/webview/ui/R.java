package com.ixtefen.sdk.android.webview.ui;

public final class R {
  /**
   * Private constructor to prevent instantiations.
   */
  private R() {}

  public static final class drawable {
    public static int com_ixtefen_sdk_android_browser = 2131230838;

    public static int com_ixtefen_sdk_android_close = 2131230839;

    public static int com_ixtefen_sdk_android_left = 2131230840;

    public static int com_ixtefen_sdk_android_left_disabled = 2131230841;

    public static int com_ixtefen_sdk_android_left_enabled = 2131230842;

    public static int com_ixtefen_sdk_android_refresh = 2131230843;

    public static int com_ixtefen_sdk_android_right = 2131230844;

    public static int com_ixtefen_sdk_android_right_disabled = 2131230845;

    public static int com_ixtefen_sdk_android_right_enabled = 2131230846;

    /**
     * Private constructor to prevent instantiations.
     */
    private drawable() {}
  }

  public static final class id {
    public static int bottom_nav_bar = 2131296348;

    public static int btn_back = 2131296356;

    public static int btn_browser = 2131296357;

    public static int btn_close = 2131296358;

    public static int btn_forward = 2131296359;

    public static int btn_refresh = 2131296360;

    public static int space_between_refresh_and_browser_btn = 2131296672;

    public static int tag_id = 2131296700;

    public static int tag_is_loading = 2131296701;

    public static int tag_params = 2131296705;

    public static int tag_progress = 2131296706;

    public static int web_view = 2131296773;

    /**
     * Private constructor to prevent instantiations.
     */
    private id() {}
  }

  public static final class layout {
    public static int com_ixtefen_sdk_android_activity_webview = 2131492902;

    /**
     * Private constructor to prevent instantiations.
     */
    private layout() {}
  }
}
