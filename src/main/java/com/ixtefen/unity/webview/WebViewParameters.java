/*
 * Holds web view settings as public fields with preset or language defaults.
 */
package com.ixtefen.unity.webview;

class WebViewParameters
{
    public String UnitySendMessageGameObjectName;

    public boolean Scaling = false;
    /**
     * No initializer, so it defaults to zero.
     */
    public int BGColor;
    public boolean UseCookie = true;
    public boolean DeferredDisplay = false;
    public boolean ExtraLog = false;
    public boolean AutoPlayMedia = true;
    public boolean HardwareAcceleration = true;
}
