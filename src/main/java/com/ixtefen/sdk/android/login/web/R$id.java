/*
 * Holds integer view resource identifiers for the login web screen as non-final static fields.
 */
package com.ixtefen.sdk.android.login.web;

public final class R$id {
    public static int tv_back = 2131231232;
    public static int tv_close = 2131231233;
    public static int webview = 2131231252;
}
