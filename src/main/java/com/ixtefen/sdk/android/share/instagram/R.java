package com.ixtefen.sdk.android.share.instagram;

public final class R {
  /**
   * Private constructor to prevent instantiations.
   */
  private R() {}
}
