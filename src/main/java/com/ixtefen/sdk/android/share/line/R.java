package com.ixtefen.sdk.android.share.line;

public final class R {
  /**
   * Private constructor to prevent instantiations.
   */
  private R() {}
}
