/*
 * Resource IDs for five style entries, each a static non-final int read by its field name.
 */
package com.ixtefen.sdk.android;

public final class R$style {
  public static int Activity_BackgroundDim = 2131755008;

  public static int Activity_FadeInOut = 2131755009;

  public static int AppFullScreenTheme = 2131755018;

  public static int AppFullScreenTheme_Translucent = 2131755019;

  public static int LoadingDialog = 2131755289;
}
