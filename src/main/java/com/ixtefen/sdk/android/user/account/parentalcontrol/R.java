package com.ixtefen.sdk.android.user.account.parentalcontrol;

public final class R {
  /**
   * Private constructor to prevent instantiations.
   */
  private R() {}
}
