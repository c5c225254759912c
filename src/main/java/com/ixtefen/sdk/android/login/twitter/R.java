package com.ixtefen.sdk.android.login.twitter;

public final class R {
    private R() {}
}
