package com.ixtefen.sdk.android.otp;

public final class R {
    private R() {}
}
