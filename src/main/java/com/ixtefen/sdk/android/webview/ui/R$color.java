/*
 * Holds integer color identifiers for the navigation bar in its overlay and non-overlay forms.
 */
package com.ixtefen.sdk.android.webview.ui;

public final class R$color {
    public static int navigation_bar_non_overlay = 2131034728;
    public static int navigation_bar_overlay = 2131034729;
}
