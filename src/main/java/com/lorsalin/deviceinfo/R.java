package com.lorsalin.deviceinfo;

public final class R {
    private R(){}
}
