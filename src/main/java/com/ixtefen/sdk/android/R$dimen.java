/*
 * Resource IDs for two dimensions, each read by its field name.
 */
package com.ixtefen.sdk.android;

public final class R$dimen {
  public static int msdk_common_dialog_icon_size = 2131100024;

  public static int msdk_common_text_size_picker = 2131100025;
}
