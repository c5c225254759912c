package com.ixtefen.sdk.android.share.twitter;

public final class R {
  /**
   * Private constructor to prevent instantiations.
   */
  private R() {}

  public static final class color {
    public static int twitter_blue = 2131100286;

    /**
     * Private constructor to prevent instantiations.
     */
    private color() {}
  }

  public static final class drawable {
    public static int twitter_logo = 2131230940;

    /**
     * Private constructor to prevent instantiations.
     */
    private drawable() {}
  }
}
