/*
 * Resource IDs for four colors; the fields are static but not final.
 */
package com.ixtefen.sdk.android;

public final class R$color {
  public static int black_45 = 2131034145;

  public static int black_85 = 2131034146;

  public static int divider = 2131034236;

  public static int white_80 = 2131034765;
}
