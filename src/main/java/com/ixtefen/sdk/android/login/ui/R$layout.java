/*
 * Resource IDs for two layouts in the login.ui package.
 */
package com.ixtefen.sdk.android.login.ui;

public final class R$layout {
  public static int garena_sdk_layout_aggregated_login = 2131427384;

  public static int garena_sdk_layout_username_pwd_login = 2131427386;
}
