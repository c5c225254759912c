package com.ixtefen.sdk.android.friends;

public final class R {
    private R() {}
}
