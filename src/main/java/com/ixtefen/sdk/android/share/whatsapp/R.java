package com.ixtefen.sdk.android.share.whatsapp;

public final class R {
  /**
   * Private constructor to prevent instantiations.
   */
  private R() {}
}
