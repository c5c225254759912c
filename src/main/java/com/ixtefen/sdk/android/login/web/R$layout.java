/*
 * Holds one integer layout resource identifier as a non-final static field.
 */
package com.ixtefen.sdk.android.login.web;

public final class R$layout {
    public static int activity_login_web_auth = 2131427357;
}
