/*
 * Resource IDs for three style entries in the login.ui package.
 */
package com.ixtefen.sdk.android.login.ui;

public final class R$style {
  public static int GarenaSdkLoginDivider = 2131755286;

  public static int GarenaSdkLoginEntryIcon = 2131755287;

  public static int GarenaSdkLoginEntrySpace = 2131755288;
}
