/*
 * Resource ID for the loading_bg drawable, read by its field name.
 */
package com.ixtefen.sdk.android;

public final class R$drawable {
  public static int loading_bg = 2131165402;
}
