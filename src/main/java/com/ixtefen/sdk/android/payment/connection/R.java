package com.ixtefen.sdk.android.payment.connection;

public final class R {
    private R() {}
}
