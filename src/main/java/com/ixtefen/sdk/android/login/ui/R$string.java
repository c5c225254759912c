/*
 * Resource IDs for twelve strings in the login.ui package, with values rising in field order.
 */
package com.ixtefen.sdk.android.login.ui;

public final class R$string {
  public static int garena_sdk_login_confirm = 2131689590;

  public static int garena_sdk_login_failed = 2131689591;

  public static int garena_sdk_login_input_password_tip = 2131689592;

  public static int garena_sdk_login_input_username_tip = 2131689593;

  public static int garena_sdk_login_title = 2131689594;

  /**
   * The register entries continue from 2131689597. The gap after the login entries, 2131689595 and
   * 2131689596, holds two entries in com.ixtefen.sdk.android.R$string.
   */
  public static int garena_sdk_register = 2131689597;

  public static int garena_sdk_register_confirm = 2131689598;

  public static int garena_sdk_register_failed = 2131689599;

  public static int garena_sdk_register_password_incorrect = 2131689600;

  public static int garena_sdk_register_success = 2131689601;

  public static int garena_sdk_register_title = 2131689602;

  public static int garena_sdk_register_username_incorrect = 2131689603;
}
