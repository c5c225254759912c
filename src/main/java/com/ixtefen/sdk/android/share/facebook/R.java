package com.ixtefen.sdk.android.share.facebook;

public final class R {
  /**
   * Private constructor to prevent instantiations.
   */
  private R() {}
}
