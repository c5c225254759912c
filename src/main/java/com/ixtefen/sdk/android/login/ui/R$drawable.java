/*
 * Resource IDs for thirty-one drawables in the login.ui package. The values run consecutively, one
 * per field, in the order of the field names, from 2131165354 to 2131165384. The fields are static
 * and not final, so any code may reassign them.
 */
package com.ixtefen.sdk.android.login.ui;

public final class R$drawable {
  public static int garena_sdk_drawable_login_icon_bg = 2131165354;

  /**
   * Each _night entry directly follows its base entry with a value one higher. Nothing here links
   * the two, so code that wants either must name that field itself.
   */
  public static int garena_sdk_drawable_login_icon_bg_night = 2131165355;

  public static int garena_sdk_drawable_login_ui_frame_bg = 2131165356;

  public static int garena_sdk_drawable_login_ui_frame_bg_night = 2131165357;

  public static int garena_sdk_ic_apple = 2131165358;

  public static int garena_sdk_ic_close = 2131165359;

  public static int garena_sdk_ic_email = 2131165360;

  public static int garena_sdk_ic_email_night = 2131165361;

  public static int garena_sdk_ic_facebook = 2131165362;

  public static int garena_sdk_ic_facebook_night = 2131165363;

  public static int garena_sdk_ic_garena = 2131165364;

  public static int garena_sdk_ic_google = 2131165365;

  public static int garena_sdk_ic_google_play = 2131165366;

  public static int garena_sdk_ic_guest = 2131165367;

  public static int garena_sdk_ic_huawei = 2131165368;

  public static int garena_sdk_ic_line = 2131165369;

  public static int garena_sdk_ic_line_night = 2131165370;

  public static int garena_sdk_ic_twitter = 2131165371;

  public static int garena_sdk_ic_vk = 2131165372;

  public static int garena_sdk_ic_vk_night = 2131165373;

  public static int garena_sdk_login_back = 2131165374;

  /**
   * The corner button has three separate entries here, a base, a normal and a pressed one, each
   * with its own value.
   */
  public static int garena_sdk_login_corner_button = 2131165375;

  public static int garena_sdk_login_corner_button_normal = 2131165376;

  public static int garena_sdk_login_corner_button_pressed = 2131165377;

  public static int garena_sdk_login_dialog_corners_bg = 2131165378;

  public static int garena_sdk_login_input_box = 2131165379;

  public static int garena_sdk_login_input_clear = 2131165380;

  public static int garena_sdk_login_password = 2131165381;

  /**
   * The hidden and show password entries are separate IDs beside the plain password entry, and
   * each must be referenced by its own name.
   */
  public static int garena_sdk_login_password_hidden = 2131165382;

  public static int garena_sdk_login_password_show = 2131165383;

  public static int garena_sdk_login_user = 2131165384;
}
