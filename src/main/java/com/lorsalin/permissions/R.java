package com.lorsalin.permissions;

public final class R {
    private R() {}
}
