package com.ixtefen.sdk.android.registration.form;

public final class R {
    private R() {}
}
