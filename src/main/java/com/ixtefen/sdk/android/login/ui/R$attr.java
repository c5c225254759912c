/*
 * Resource IDs for six attributes in the login.ui package; their values appear in the same order
 * in R$styleable.SparseLayout.
 */
package com.ixtefen.sdk.android.login.ui;

public final class R$attr {
  public static int column_count = 2130903277;

  public static int item_height_landscape = 2130903565;

  public static int item_height_portrait = 2130903566;

  public static int item_width_landscape = 2130903567;

  public static int item_width_portrait = 2130903568;

  public static int vertical_gap = 2130904063;
}
