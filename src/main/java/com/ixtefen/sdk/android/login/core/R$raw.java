/*
 * Resource ID for a raw resource named keep, read by its field name.
 */
package com.ixtefen.sdk.android.login.core;

public final class R$raw {
  public static int keep = 2131623941;
}
