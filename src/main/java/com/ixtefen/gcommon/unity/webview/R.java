package com.ixtefen.gcommon.unity.webview;

public final class R {
    private R() {}
}
