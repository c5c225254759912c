/*
 * Resource IDs for twelve colors in the login.ui package. The fields are static and not final, so
 * their values can be replaced at run time by any code.
 */
package com.ixtefen.sdk.android.login.ui;

public final class R$color {
  public static int garena_sdk_color_login_ui_desc = 2131034241;

  /**
   * Each _night entry that follows a base entry of the same name has a value one higher. Some icon
   * background entries exist only in a _night form, with no base entry here.
   */
  public static int garena_sdk_color_login_ui_desc_night = 2131034242;

  public static int garena_sdk_color_login_ui_email_icon_bg_night = 2131034243;

  public static int garena_sdk_color_login_ui_facebook_icon_bg_night = 2131034244;

  public static int garena_sdk_color_login_ui_frame_bg = 2131034245;

  public static int garena_sdk_color_login_ui_frame_bg_night = 2131034246;

  public static int garena_sdk_color_login_ui_line_icon_bg_night = 2131034247;

  public static int garena_sdk_color_login_ui_vk_icon_bg_night = 2131034248;

  public static int garena_sdk_login_black_text = 2131034249;

  public static int garena_sdk_login_btn_red = 2131034250;

  public static int garena_sdk_login_btn_red_pressed = 2131034251;

  public static int garena_sdk_login_hint_text = 2131034252;
}
