/*
 * SparseLayout lists the six login.ui R$attr values in field order, and the index constants 0 to 5
 * pick them out. For example, SparseLayout_item_width_portrait is 4, which gives 2130903568.
 */
package com.ixtefen.sdk.android.login.ui;

public final class R$styleable {
  /**
   * Has no initializer, so it is 0, the index of the array's first entry.
   */
  public static int SparseLayout_column_count;

  public static int SparseLayout_item_height_landscape = 1;

  public static int SparseLayout_item_height_portrait = 2;

  public static int SparseLayout_item_width_landscape = 3;

  public static int SparseLayout_item_width_portrait = 4;

  public static int SparseLayout_vertical_gap = 5;

  public static int[] SparseLayout = new int[] { 2130903277, 2130903565, 2130903566, 2130903567, 2130903568, 2130904063 };
}
