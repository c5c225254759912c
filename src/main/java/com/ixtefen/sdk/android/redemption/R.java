package com.ixtefen.sdk.android.redemption;

public final class R {
    private R() {}
}
