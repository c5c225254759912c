package com.ixtefen.sdk.android.user.review;

public final class R {
  /**
   * Private constructor to prevent instantiations.
   */
  private R() {}
}
