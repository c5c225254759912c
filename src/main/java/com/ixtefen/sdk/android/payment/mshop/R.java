package com.ixtefen.sdk.android.payment.mshop;

public final class R {
    private R() {}
}
