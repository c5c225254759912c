/*
 * Gives Unity C# one static entry point for Android web views, forwarding nearly every call to the
 * proxy held in _Proxy. The class also keeps the shared state the proxies call back into: the
 * Unity activity, the messenger with its target GameObject name, log switches, and the JavaScript
 * bridge name. Messages not tied to a web view reach Unity through __sendToUnity, and per-view
 * messages go through the proxy. The activity must be registered through init or onActivityCreate
 * before runJavaScript or RunOnUiThread do anything.
 */
package com.ixtefen.unity.webview;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

/**
 * The static API that Unity C# calls by name. The web views themselves are run by a proxy; this
 * class hands each call on and keeps the settings and message paths the proxies call back into.
 */
public class WebViewManager {
    static private String LogTag = "UnityWebView";
    /**
     * Gates only the LogExtra overloads without an id; the ones with an id read the web view's own
     * ExtraLog flag instead.
     */
    static private boolean _ExtraLog;

    public static void extraLog(boolean extraLog) {
        _ExtraLog = extraLog;
    }

    /**
     * Goes through __sendToUnity, so the message is dropped silently until a non-empty GameObject
     * name and a messenger are both set.
     */
    public static void Log(String msg) {
        __sendToUnity("OnWebViewMessage_Android", msg);
    }

    /**
     * Keeps only the exception's class name and message, not its stack trace, e.g. "load failed:
     * java.io.IOException: timeout".
     */
    public static void Log(String msg, Throwable e) {
        __sendToUnity("OnWebViewMessage_Android", msg + ": " + e.getClass().getName() + ": " + e.getMessage());
    }

    /**
     * Routes through the proxy with the id, not through __sendToUnity, so the proxy decides how
     * the id is attached.
     */
    public static void Log(int webViewId, String msg) {
        sendToUnity(webViewId, "OnWebViewMessage_Android", msg);
    }

    public static void Log(int webViewId, String msg, Throwable e) {
        sendToUnity(webViewId, "OnWebViewMessage_Android", msg + ": " + e.getClass().getName() + ": " + e.getMessage());
    }

    public static void LogExtra(String msg) {
        if (_ExtraLog) {
            Log(msg);
        }
    }

    public static void LogExtra(String msg, Throwable e) {
        if (_ExtraLog) {
            Log(msg, e);
        }
    }

    public static void LogExtra(int webViewId, String msg) {
        // Returns quietly when the proxy has no status for this id, so messages for unknown or
        // closed views are dropped even with logging on.
        WebViewStatus webViewStatus = Status(webViewId);
        if (null == webViewStatus) {
            return;
        }
        if (!webViewStatus.ExtraLog) {
            return;
        }
        Log(webViewId, msg);
    }

    public static void LogExtra(int webViewId, String msg, Throwable e) {
        WebViewStatus webViewStatus = Status(webViewId);
        if (null == webViewStatus) {
            return;
        }
        if (!webViewStatus.ExtraLog) {
            return;
        }
        Log(webViewId, msg, e);
    }

    /**
     * Set once by onActivityCreate and cleared by onActivityDestroy; runJavaScript and
     * RunOnUiThread bail out while it is null.
     */
    private static Activity _unityActivity;

    public static Activity UnityActivity() {
        return _unityActivity;
    }

    public static final int WEB_VIEW_INTENT_REQUEST_CODE = 546;

    public static void setLogTag(String logTag) {
        LogTag = logTag;
    }

    /**
     * One Gson instance shared by all callers instead of building a new one per use.
     */
    public static Gson GsonForWebView = new Gson();

    private static IUnityMessenger _UnityMessenger;

    /**
     * Runs the web views. The in-process proxy is the one used; nothing in the plugin picks
     * UnityWebViewActivityProxy.
     */
    private static IUnityWebViewProxy _Proxy = UnityWebViewProxy.I();

    public static void setUnityMessenger(IUnityMessenger unityMessenger) {
        _UnityMessenger = unityMessenger;
        // The proxy keeps its own reference, so a later messenger replaces the earlier one in both
        // places.
        _Proxy.setUnityMessenger(unityMessenger);
    }

    /**
     * Default messenger, installed only by setUnitySendMessageGameObjectName when no other
     * messenger exists yet.
     */
    private static class MyUnityMessager implements IUnityMessenger {
        public void Send(String gameObjectName, String functionName, String msg) {
            UnityPlayer.UnitySendMessage(gameObjectName, functionName, msg);
        }
    }


    private static String _UnitySendMessageGameObjectName;


    /**
     * Sends straight through UnityPlayer only when no messenger has been set, e.g. by the game's
     * activity.
     */
    public static void setUnitySendMessageGameObjectName(String unitySendMessageGameObjectName) {
        _UnitySendMessageGameObjectName = unitySendMessageGameObjectName;
        // An earlier custom messenger is kept and only the target name changes.
        if (_UnityMessenger == null) {
            setUnityMessenger(new MyUnityMessager());
        }
    }

    /**
     * Off by default; this class only stores the flag and exposes it through the getter.
     */
    private static boolean _SendConsoleMessagesToUnity = false;

    public static void setSendConsoleMessagesToUnity(boolean sendConsoleMessagesToUnity) {
        _SendConsoleMessagesToUnity = sendConsoleMessagesToUnity;
    }

    public static boolean getSendConsoleMessagesToUnity() {
        return _SendConsoleMessagesToUnity;
    }

    static void __sendToUnity(String name, String msg) {
        // Both checks are needed: a null name and an empty name each mean no target GameObject, so
        // the message is discarded.
        if (null == _UnitySendMessageGameObjectName) {
            return;
        }
        if (_UnitySendMessageGameObjectName.length() <= 0) {
            return;
        }
        if (_UnityMessenger == null) {
            return;
        }
        _UnityMessenger.Send(_UnitySendMessageGameObjectName, name, msg);
    }

    static void sendToUnity(int webViewId, String name, String msg) {
        _Proxy.sendToUnity(webViewId, name, msg);
    }

    // to test implementation
    public static boolean test() {
        // Exceptions from the proxy's own test are not caught here; only the CookieManager lookup
        // turns a failure into false.
        _Proxy.test();
        try {
            // Any Throwable is caught, so an error as well as an exception makes test return
            // false.
            CookieManager.getInstance();
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    public static void init() {
        // Takes the activity from UnityPlayer.currentActivity and registers it on that activity's
        // UI thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onActivityCreate(UnityPlayer.currentActivity);
            }
        });
    }

    public static void onActivityCreate(Activity activity) {
        // The first registered activity wins; another call is ignored until onActivityDestroy
        // clears the field.
        if (_unityActivity != null) {
            return;
        }
        _unityActivity = activity;
        _Proxy.init(activity);
        // Hands the stored messenger on again after init, so one set before the activity existed
        // still reaches the proxy; it may be null here.
        _Proxy.setUnityMessenger(_UnityMessenger);
    }

    public static void onActivityDestroy(Activity activity) {
        _Proxy.onUnityPlayerActivityDestroy(activity);
        // Cleared after the proxy is told, so the proxy's cleanup runs while the field still holds
        // the activity.
        _unityActivity = null;
    }

    public static boolean RunOnUiThread(Runnable runnable) {
        // Returns false without running the runnable, so callers must handle the no-activity case
        // themselves.
        if (_unityActivity == null) {
            return false;
        }
        _unityActivity.runOnUiThread(runnable);
        return true;
    }

    public static void onActivityPause(Activity a) {
        _Proxy.onUnityPlayerActivityPause(a);
    }

    public static void onActivityResume(Activity a) {
        _Proxy.onUnityPlayerActivityResume(a);
    }

    public static void onActivityStart(Activity a) {
        _Proxy.onUnityPlayerActivityStart(a);
    }

    public static void onActivityStop(Activity a) {
        _Proxy.onUnityPlayerActivityStop(a);
    }

    /**
     * Hands the file chooser's result to the web view that asked for it; other results are left
     * alone.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == UnityWebChromeClient.FILE_CHOOSER_REQUEST_CODE) {
            UnityWebChromeClient.OnFileChooserResult(requestCode, resultCode, data);
        }
    }

    /**
     * True while an in-process web view shows a custom view such as fullscreen video.
     */
    public static boolean isShowingCustomView() {
        // Asks the in-process proxy directly rather than _Proxy, so the answer never comes from
        // another proxy.
        return UnityWebViewProxy.I().isShowingCustomView();
    }

    public static boolean ignoreActivityWindowFocusChanged() {
        return _Proxy.ignoreUnityPlayerActivityWindowFocusChanged();
    }

    public static void destroy() {
        _Proxy.destroy();
    }

    /**
     * Serialized on the class lock, so concurrent status lookups, including those from LogExtra,
     * run one at a time.
     */
    public static synchronized WebViewStatus Status(int webViewId) {
        return _Proxy.getStatus(webViewId);
    }

    /**
     * Margins and size are passed to the proxy unchanged; the returned id is what every per-view
     * call below expects.
     */
    public static int open(String url, float leftMargin, float bottomMargin, float width, float height, String parametersJson) {
        return _Proxy.open(url, leftMargin, bottomMargin, width, height, parametersJson);
    }

    public static void move(final int webViewId, final float leftMargin, final float bottomMargin, final float width, final float height) {
        _Proxy.move(webViewId, leftMargin, bottomMargin, width, height);
    }

    public static boolean onBackPressed() {
        // Like isShowingCustomView, this goes straight to the in-process proxy rather than _Proxy.
        return UnityWebViewProxy.I().onUnityPlayerActivityBackPressed();
    }

    public static void closeAll() {
        _Proxy.closeAll();
    }

    public static void close(int webViewId) {
        _Proxy.close(webViewId);
    }

    public static void reload(final int webViewId) {
        _Proxy.reload(webViewId);
    }

    /**
     * Returns nothing here; any answer has to come back from the proxy on its own.
     */
    public static void canGoBackward(final int webViewId) {
        _Proxy.canGoBackward(webViewId);
    }

    public static void canGoForward(final int webViewId) {
        _Proxy.canGoForward(webViewId);
    }

    public static void goBackward(final int webViewId) {
        _Proxy.goBackward(webViewId);
    }

    public static void goForward(final int webViewId) {
        _Proxy.goForward(webViewId);
    }


    public static String getURL(int webViewId) {
        return _Proxy.getUrl(webViewId);
    }

    public static double getLoadingProgress(int webViewId) {
        return _Proxy.getLoadingProgress(webViewId);
    }

    public static boolean isLoading(int webViewId) {
        return _Proxy.isLoading(webViewId);
    }

    public static boolean canClearCookies() {
        return _Proxy.canClearCookies();
    }

    public static void clearCookies() {
        _Proxy.clearCookies();
    }


    public static boolean canClearCache() {
        return _Proxy.canClearCache();
    }

    public static void clearCache() {
        _Proxy.clearCache();
    }


    public static void webStorage_DeleteAllData() {
        _Proxy.webStorage_DeleteAllData();
    }

    public static boolean showing(int webViewId) {
        return _Proxy.isShowing(webViewId);
    }


    public static void show(final int webViewId) {
        _Proxy.show(webViewId);
    }

    public static void hide(final int webViewId) {
        _Proxy.hide(webViewId);
    }


    public static void setUserAgentString(final int webViewId, final String userAgentString) {
        _Proxy.setUserAgentString(webViewId, userAgentString);
    }

    /**
     * Like canGoBackward, the value is not returned; only the proxy can deliver it.
     */
    public static void getUserAgentString(final int webViewId) {
        _Proxy.getUserAgentString(webViewId);
    }


    /**
     * Stored and returned as is; nothing in this class reads it.
     */
    private static String _NameInJavaScript;

    public static void setNameInJavaScript(String nameInJavaScript) {
        _NameInJavaScript = nameInJavaScript;
    }

    public static String getNameInJavaScript() {
        return _NameInJavaScript;
    }

    /**
     * Returns "" once the script is handed on; its result or error reaches Unity as
     * OnJavaScriptResult.
     */
    public static String runJavaScript(int webViewId, final String code, final String callback, final String id) {
        // The non-empty string lets the caller tell this failure apart from the "" success value
        // without a callback.
        if (_unityActivity == null) {
            return "UnityActivity is null";
        }

        _Proxy.runJavaScript(webViewId, code, callback, id);
        return "";
    }


    public static boolean captureScreenshot(final int webViewId, final String fileName) {
        return _Proxy.captureScreenshot(webViewId, fileName);
    }


}
