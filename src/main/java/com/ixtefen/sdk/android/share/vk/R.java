package com.ixtefen.sdk.android.share.vk;

public final class R {
  /**
   * Private constructor to prevent instantiations.
   */
  private R() {}

  public static final class color {
    public static int vk_blue = 2131100287;

    /**
     * Private constructor to prevent instantiations.
     */
    private color() {}
  }

  public static final class drawable {
    public static int vk_logo = 2131230945;

    /**
     * Private constructor to prevent instantiations.
     */
    private drawable() {}
  }
}
