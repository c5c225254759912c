package com.ixtefen.sdk.android.login.google;

public final class R {
    private R() {}
}
