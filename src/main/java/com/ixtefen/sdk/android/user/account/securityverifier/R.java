package com.ixtefen.sdk.android.user.account.securityverifier;

public final class R {
  /**
   * Private constructor to prevent instantiations.
   */
  private R() {}
}
