/*
 * Resource IDs for sixteen strings, one per field, with values rising in the same order as the
 * field names. The fields are static and not final, so any code can reassign one and every later
 * reader gets the new value.
 */
package com.ixtefen.sdk.android;

public final class R$string {
  public static int back_button_text = 2131689507;

  public static int bonus = 2131689508;

  public static int close_button_text = 2131689525;

  public static int copy_to_clipboard = 2131689569;

  public static int copy_to_clipboard_failed = 2131689570;

  public static int create = 2131689572;

  public static int garena_sdk_login_ui_desc = 2131689595;

  public static int garena_sdk_login_ui_title = 2131689596;

  public static int okay = 2131689689;

  public static int recover_guest_permission_rationale = 2131689704;

  public static int retry = 2131689705;

  public static int share_sheet_title = 2131689707;

  public static int topup = 2131689714;

  public static int twitter_post_tweet = 2131689716;

  public static int webview_init_error_desc = 2131689720;

  public static int webview_init_error_title = 2131689721;
}
