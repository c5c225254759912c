package com.ixtefen.sdk.android.googleplay;

public final class R {
    private R() {}
}
