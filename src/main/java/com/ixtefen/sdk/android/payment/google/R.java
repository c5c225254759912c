package com.ixtefen.sdk.android.payment.google;

public final class R {
    private R() {}
}
