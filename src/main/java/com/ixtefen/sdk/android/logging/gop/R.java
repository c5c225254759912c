package com.ixtefen.sdk.android.logging.gop;

public final class R {
    private R() {}
}
