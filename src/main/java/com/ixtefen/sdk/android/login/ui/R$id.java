/*
 * Resource IDs for eleven id resources in the login.ui package, one per field. The fields are
 * static and not final, so any code could reassign them.
 */
package com.ixtefen.sdk.android.login.ui;

public final class R$id {
  public static int back = 2131230807;

  public static int btn_close = 2131230823;

  public static int confirm = 2131230865;

  public static int desc = 2131230887;

  public static int layout_ui_entries = 2131230979;

  public static int password = 2131231075;

  public static int password_switch = 2131231076;

  public static int password_switch_img = 2131231077;

  public static int register = 2131231100;

  public static int title = 2131231216;

  public static int username = 2131231242;
}
