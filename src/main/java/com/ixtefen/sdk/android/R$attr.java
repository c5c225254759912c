/*
 * Resource ID for the maxHeight attribute; R$styleable.MaxHeightScrollView repeats its value.
 */
package com.ixtefen.sdk.android;

public final class R$attr {
  public static int maxHeight = 2130903714;
}
