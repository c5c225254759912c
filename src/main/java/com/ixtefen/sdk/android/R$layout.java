/*
 * Resource ID of the loading_dialog layout, read by its field name.
 */
package com.ixtefen.sdk.android;

public final class R$layout {
  public static int loading_dialog = 2131427395;
}
