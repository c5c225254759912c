package com.ixtefen.sdk.android.login.vk;

public final class R {
    private R() {}
}
