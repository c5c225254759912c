/*
 * Declares the contract between Unity and an Android web view layer. It covers lifecycle hooks for
 * the Unity player activity, global cleanup of cache, cookies and web storage, logging, and
 * per-view operations addressed by an integer id. open returns that id, and later calls such as
 * show, move, reload or runJavaScript take it back. Queries such as canGoBackward and
 * fetchWebViewUrl return void, and UnityCallbacks holds matching message names, such as
 * CanGoBackwardResult, for answers sent through the messenger given to setUnityMessenger.
 */
package com.ixtefen.unity.webview;

import android.app.Activity;

public interface IUnityWebViewProxy {
    /**
     * Only CONSOLE_MESSAGE and LOG_MESSAGE end in _Android, and changing any value changes the
     * name sent to Unity.
     */
    public class UnityCallbacks {
        public static final String CAPTURE_SCREENSHOT_FAILURE = "OnCaptureScreenshotFailure";
        public static final String CAPTURE_SCREENSHOT_SUCCESS = "OnCaptureScreenshotSuccess";
        public static final String CAN_GO_BACKWARD_RESULT = "CanGoBackwardResult";
        public static final String CAN_GO_FORWARD_RESULT = "CanGoForwardResult";
        public static final String CONSOLE_MESSAGE = "OnConsoleMessage_Android";
        public static final String FETCH_WEBVIEW_URL_RESULT = "OnFetchWebViewURLResult";
        public static final String JAVA_SCRIPT_POST_MESSAGE = "OnJavaScriptPostMessage";
        public static final String JAVA_SCRIPT_RESULT = "OnJavaScriptResult";
        public static final String LOG_MESSAGE = "OnWebViewMessage_Android";
        public static final String FORCE_CLOSE_ALL = "ForceCloseAll";
        public static final String TEST_RESULT = "testResult";
        public static final String GET_USER_AGENT_STRING = "OnGetUserAgentString";
    }

    public void init(Activity activity);
    public void destroy();
    public void closeAll();
    public void clearData();
    public boolean canClearCache();
    public void clearCache();
    public boolean canClearCookies();
    public void clearCookies();
    public void webStorage_DeleteAllData();
    /**
     * Log and LogExtra each come with and without a Throwable, and the meaning of level is left to
     * implementations.
     */
    public void Log(int level, String message);
    public void Log(int level, String message, Throwable e);
    public void LogExtra(int level, String message);
    public void LogExtra(int level, String message, Throwable e);
    public boolean ignoreUnityPlayerActivityWindowFocusChanged();
    public void onUnityPlayerActivityStart(Activity activity);
    public void onUnityPlayerActivityResume(Activity activity);
    public void onUnityPlayerActivityPause(Activity activity);
    public void onUnityPlayerActivityStop(Activity activity);
    public void onUnityPlayerActivityDestroy(Activity activity);
    public void setUnityMessenger(IUnityMessenger messenger);
    public void test();
    /**
     * Position and size are floats. The returned int is the handle every per-view method below
     * takes as webViewId, and id is a separate string argument.
     */
    public int open(String url, float x, float y, float width, float height, String id);
    public void close(int webViewId);
    public void show(int webViewId);
    public void hide(int webViewId);
    public void move(int webViewId, float x, float y, float width, float height);
    public boolean isShowing(int webViewId);
    /**
     * Success and failure have their own message names in UnityCallbacks:
     * OnCaptureScreenshotSuccess and OnCaptureScreenshotFailure.
     */
    public boolean captureScreenshot(int webViewId, String encodedPath);
    public WebViewStatus getStatus(int webViewId);
    public boolean isLoading(int webViewId);
    public double getLoadingProgress(int webViewId);
    public void reload(int webViewId);
    public void getUserAgentString(int webViewId);
    public void setUserAgentString(int webViewId, String userAgent);
    /**
     * This returns nothing, and its answer has the name CanGoBackwardResult; canGoForward pairs
     * likewise with CanGoForwardResult.
     */
    public void canGoBackward(int webViewId);
    public void goBackward(int webViewId);
    public void canGoForward(int webViewId);
    public void goForward(int webViewId);
    public String getUrl(int webViewId);
    public void fetchWebViewUrl(int webViewId);
    /**
     * script, callback and id line up with the code, callback and id fields of JavaScriptInvoke
     * and JavaScriptResult.
     */
    public void runJavaScript(int webViewId, String script, String callback, String id);
    public void sendToUnity(int webViewId, String string1, String string2);
}
