package com.ixtefen.unity.webview;

/**
 * Carries a message from the web-view plugin to a Unity game object.
 */
public interface IUnityMessenger {
    void Send(String gameObjectName, String functionName, String msg);
}
