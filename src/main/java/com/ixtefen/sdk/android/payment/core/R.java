package com.ixtefen.sdk.android.payment.core;

public final class R {
    private R() {}
}
