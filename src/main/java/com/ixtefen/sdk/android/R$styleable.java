/*
 * Styleable array whose only entry equals R$attr.maxHeight; MaxHeightScrollView_maxHeight, left at
 * 0, indexes it.
 */
package com.ixtefen.sdk.android;

public final class R$styleable {
  public static int MaxHeightScrollView_maxHeight;

  public static int[] MaxHeightScrollView = new int[] { 2130903714 };
}
