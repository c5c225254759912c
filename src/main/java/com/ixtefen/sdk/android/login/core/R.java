package com.ixtefen.sdk.android.login.core;

public final class R {
    private R() {}

    public static final class raw {
        public static int keep = 2131689475;

        private raw() {}
    }
}
