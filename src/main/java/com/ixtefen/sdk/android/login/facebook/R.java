package com.ixtefen.sdk.android.login.facebook;

public final class R {
    private R() {}
}
