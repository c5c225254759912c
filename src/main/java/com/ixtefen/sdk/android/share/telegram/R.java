package com.ixtefen.sdk.android.share.telegram;

public final class R {
  /**
   * Private constructor to prevent instantiations.
   */
  private R() {}
}
