package com.ixtefen.unity.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WebViewManager {
    static private String LogTag = "UnityWebView";
    static private boolean _ExtraLog;

    public static void extraLog(boolean extraLog) {
        _ExtraLog = extraLog;
    }

    public static void Log(String msg) {
        __sendToUnity("OnWebViewMessage_Android", msg);
    }

    public static void Log(String msg, Throwable e) {
        __sendToUnity("OnWebViewMessage_Android", msg + ": " + e.getClass().getName() + ": " + e.getMessage());
    }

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

    private static Activity _unityActivity;

    public static Activity UnityActivity() {
        return _unityActivity;
    }

    public static final int WEB_VIEW_INTENT_REQUEST_CODE = 546;

    public static void setLogTag(String logTag) {
        LogTag = logTag;
    }

    public static Gson GsonForWebView = new Gson();

    private static IUnityMessenger _UnityMessenger;

    public static void setUnityMessenger(IUnityMessenger unityMessenger) {
        _UnityMessenger = unityMessenger;
    }

    private static class MyUnityMessager implements IUnityMessenger {
        public void Send(String gameObjectName, String functionName, String msg) {
            UnityPlayer.UnitySendMessage(gameObjectName, functionName, msg);
        }
    }


    private static String _UnitySendMessageGameObjectName;


    public static void setUnitySendMessageGameObjectName(String unitySendMessageGameObjectName) {
        _UnitySendMessageGameObjectName = unitySendMessageGameObjectName;
        _UnityMessenger = new MyUnityMessager();
    }

    private static boolean _SendConsoleMessagesToUnity = false;

    public static void setSendConsoleMessagesToUnity(boolean sendConsoleMessagesToUnity) {
        _SendConsoleMessagesToUnity = sendConsoleMessagesToUnity;
    }

    public static boolean getSendConsoleMessagesToUnity() {
        return _SendConsoleMessagesToUnity;
    }

    static void __sendToUnity(String name, String msg) {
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
        WebViewStatus webViewStatus = Status(webViewId);
        if (webViewStatus == null) {
            return;
        }
        String gameObjectName = webViewStatus.UnitySendMessageGameObjectName;
        if (null == gameObjectName) {
            return;
        }
        if (gameObjectName.length() <= 0) {
            return;
        }
        if (_UnityMessenger == null) {
            return;
        }
        _UnityMessenger.Send(gameObjectName, name, msg);
    }

    // for UnityActivity

    public static FrameLayout UnityActivityFrameLayout;

    // to test implementation
    public static boolean test() {
        try {
            CookieManager.getInstance();
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    public static void init() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onActivityCreate(UnityPlayer.currentActivity);
            }
        });
    }

    public static void onActivityCreate(Activity activity) {
        if (_unityActivity == null) {
            _unityActivity = activity;
        }
        if (UnityActivityFrameLayout != null) {
            return;
        }

        UnityActivityFrameLayout = new FrameLayout(activity);
        _unityActivity.addContentView(UnityActivityFrameLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        UnityActivityFrameLayout.setVisibility(View.INVISIBLE);
    }

    public static void onActivityDestroy(Activity activity) {
        destroy();
        _unityActivity = null;
        UnityActivityFrameLayout = null;

    }

    public static boolean RunOnUiThread(Runnable runnable) {
        if (_unityActivity == null) {
            return false;
        }
        _unityActivity.runOnUiThread(runnable);
        return true;
    }

    public static void onActivityPause(Activity a) {
        if (_unityActivity == null) {
            return;
        }

        _unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _pause();
            }
        });
    }

    static void _pause() {
        Iterator<Map.Entry<Integer, WebView>> it = _WebViews.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, WebView> pair = it.next();
            WebView webView = pair.getValue();
            if (webView != null) {
                try {
                    webView.onPause();
                    webView.pauseTimers();
                } catch (Throwable e) {
                    Log("@_pause(): " + pair.getKey(), e);
                }
            }
        }
    }

    static void _pause(int webViewId) {
        WebView webView = WebView(webViewId);
        if (webView != null) {
            try {
                webView.onPause();
            } catch (Throwable e) {
                Log(webViewId, "@_pause()", e);
            }
        }
    }

    public static void onActivityResume(Activity a) {
        if (_unityActivity == null) {
            return;
        }

        _unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _resume();
            }
        });
    }

    static void _resume() {
        Iterator<Map.Entry<Integer, WebView>> it = _WebViews.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, WebView> pair = it.next();
            WebView webView = pair.getValue();
            WebViewStatus webViewStatus = Status(pair.getKey());
            if (webView == null || webViewStatus == null) {
                continue;
            }
            if (webViewStatus.Hiding) {
                continue;
            }
            try {
                webView.onResume();
                webView.resumeTimers();
            } catch (Throwable e) {
                Log("@_resume(): " + pair.getKey(), e);
            }
        }
    }

    static void _resume(int webViewId) {
        WebView webView = WebView(webViewId);
        WebViewStatus webViewStatus = Status(webViewId);
        if (webView == null || webViewStatus == null) {
            return;
        }
        if (webViewStatus.Hiding) {
            return;
        }
        try {
            webView.onResume();
        } catch (Throwable e) {
            Log(webViewId, "@_resume()", e);
        }
    }

    public static void destroy() {
        _unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _destroy();
            }
        });
    }

    static void _destroy() {
        Iterator<Map.Entry<Integer, WebView>> it = _WebViews.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, WebView> pair = it.next();
            WebView webView = pair.getValue();
            if (webView != null) {
                try {
                    webView.destroy();
                } catch (Throwable e) {
                    Log("@_destroy(): " + pair.getKey(), e);
                }
            }
        }
        _WebViews.clear();
        _WebViewStatuses.clear();
    }

    private static volatile int _NextWebViewId = 0;

    private static synchronized int NewWebViewId() {
        _NextWebViewId++;
        return _NextWebViewId;
    }

    public static synchronized WebView WebView(int webViewId) {
        return _WebViews.get(webViewId);
    }

    public static synchronized WebViewStatus Status(int webViewId) {
        return _WebViewStatuses.get(webViewId);
    }

    private static volatile HashMap<Integer, WebView> _WebViews = new HashMap<>();
    private static volatile HashMap<Integer, WebViewStatus> _WebViewStatuses = new HashMap<>();

    public static int open(String url, float leftMargin, float bottomMargin, float width, float height, String parametersJson) {
        if (_unityActivity == null) {
            return -1;
        }

        final int webViewId = NewWebViewId();

        WebViewStatus webViewStatus = new WebViewStatus();
        webViewStatus.Url = url;
        webViewStatus.Opening = true;
        _WebViewStatuses.put(webViewId, webViewStatus);

        _unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _open(webViewId, url, leftMargin, bottomMargin, width, height, parametersJson);
            }
        });

        return webViewId;
    }


    private static View _focus;

    private static void _open(int webViewId, String url, float leftMargin, float bottomMargin, float width, float height, String parametersJson) {
        if (_unityActivity == null) {
            return;
        }

        WebViewStatus webViewStatus = Status(webViewId);

        if (webViewStatus == null) {
            webViewStatus = new WebViewStatus();
            _WebViewStatuses.put(webViewId, webViewStatus);
        }

        try {

            if (_WebViews.isEmpty()) {
                _focus = _unityActivity.getCurrentFocus();
            }

            WebViewParameters parameters = null;
            if (parametersJson != null && parametersJson.length() > 0) {
                parameters = GsonForWebView.fromJson(parametersJson, WebViewParameters.class);
            } else {
                parameters = new WebViewParameters();
            }

            webViewStatus.ExtraLog = parameters.ExtraLog;
            webViewStatus.UnitySendMessageGameObjectName = parameters.UnitySendMessageGameObjectName;

            final WebView webView = new WebView(_unityActivity);
            _WebViews.put(webViewId, webView);

            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.LEFT;
            float Sw = UnityActivityFrameLayout.getWidth();
            float Sh = UnityActivityFrameLayout.getHeight();
            params.leftMargin = (int) (leftMargin * Sw);
            params.bottomMargin = (int) (bottomMargin * Sh);
            params.width = (int) (width * Sw);
            params.height = (int) (height * Sh);
            UnityActivityFrameLayout.addView(webView, params);

            LogExtra(webViewId, "@_open(): DeferredDisplay: " + parameters.DeferredDisplay);

            if (parameters.DeferredDisplay) {
                webViewStatus.DeferredDisplay = true;
                webViewStatus.DeferringDisplay = true;
                webView.setVisibility(View.GONE);
            } else {
                UnityActivityFrameLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                webView.requestFocus();
            }


            CookieManager.getInstance().setAcceptCookie(parameters.UseCookie);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, parameters.UseCookie);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(parameters.Scaling);
            webView.getSettings().setBuiltInZoomControls(parameters.Scaling);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(!(parameters.AutoPlayMedia));

            if (_NameInJavaScript != null && _NameInJavaScript.length() > 0) {
                webView.addJavascriptInterface(new WebViewJavaScriptHandler(webViewId), _NameInJavaScript);
            }

            webView.setBackgroundColor(parameters.BGColor);

            webView.getSettings().setMixedContentMode(0);

            // WebViewClient
            webView.setWebViewClient(new UnityWebViewClient(webViewId, parameters.BGColor));

            // WebChromeClient
            webViewStatus.WebChromeClient = new UnityWebChromeClient(webViewId);
            webView.setWebChromeClient(webViewStatus.WebChromeClient);

            webView.loadUrl(url);
        } catch (Throwable e) {
            Log(webViewId, "@_open()", e);
        }
        webViewStatus.Opening = false;

    }

    public static void move(final int webViewId, final float leftMargin, final float bottomMargin, final float width, final float height) {
        if (_unityActivity == null) {
            return;
        }

        _unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _move(webViewId, leftMargin, bottomMargin, width, height);
            }
        });
    }

    private static void _move(int webViewId, float leftMargin, float bottomMargin, float width, float height) {
    }

    public static boolean onBackPressed() {
        boolean b = false;
        if (_WebViewStatuses == null) {
            return b;
        }
        if (_WebViewStatuses.size() <= 0) {
            return b;
        }
        for (WebViewStatus webViewStatus : _WebViewStatuses.values()) {
            if (webViewStatus == null) {
                continue;
            }
            if (webViewStatus.WebChromeClient == null) {
                continue;
            }
            b |= webViewStatus.WebChromeClient.onBackPressed();
        }
        return b;
    }

    public static void closeAll() {
        if (_unityActivity == null) {
            return;
        }

        _unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _closeAll();
            }
        });
    }

    private static void _closeAll() {

        if (_WebViews.size() > 0) {
            Set<Integer> bufferSet = _WebViews.keySet();
            Iterator<Integer> iter = bufferSet.iterator();
            while (iter.hasNext()) {
                int webViewId = iter.next();
                WebView webView = WebView(webViewId);
                if (null != webView) {
                    try {
                        UnityActivityFrameLayout.removeView(webView);
                        webView.destroy();
                    } catch (Throwable e) {
                        Log("@_closeAll(): " + webViewId, e);
                    }
                }
            }
        }
        _WebViews.clear();
        _WebViewStatuses.clear();

        checkShouldRestoreFocus();
        _focus = null;
    }

    public static void close(int webViewId) {
        if (_unityActivity == null) {
            return;
        }

        _unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _close(webViewId);
            }
        });
    }

    private static void _close(int webViewId) {
        WebView webView = WebView(webViewId);
        WebViewStatus webViewStatus = Status(webViewId);
        if (webViewStatus != null) {
            webViewStatus.DeferringDisplay = false;
            webViewStatus.Hiding = false;
        }

        if (null == webView) {
            return;
        }

        try {
            _WebViews.remove(webViewId);
            UnityActivityFrameLayout.removeView(webView);
            webView.destroy();
        } catch (Throwable e) {
            Log(webViewId, "@_close()", e);
        } finally {
            _WebViewStatuses.remove(webViewId);
            checkShouldRestoreFocus();
            if (_WebViews.isEmpty()) {
                _focus = null;
            }
        }


    }

    public static void reload(final int webViewId) {
        _unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _reload(webViewId);
            }
        });
    }

    private static void _reload(int webViewId) {
        WebView webView = WebView(webViewId);
        if (null == webView) {
            return;
        }
        try {
            webView.reload();
        } catch (Throwable e) {
            Log(webViewId, "@_reload()", e);
        }
    }

    public static void canGoBackward(final int webViewId) {
        if (WebView(webViewId) == null) {
            return;
        }
        if (_unityActivity == null) {
            return;
        }
        _unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean b = false;
                WebView webView = WebView(webViewId);
                if (null != webView) {
                    try {
                        b = webView.canGoBack();
                    } catch (Throwable e) {
                        Log(webViewId, "@canGoBackward()", e);
                    }
                }
                sendToUnity(webViewId, "CanGoBackwardResult", "" + b);
            }
        });
    }

    public static void canGoForward(final int webViewId) {
        if (WebView(webViewId) == null) {
            return;
        }
        if (_unityActivity == null) {
            return;
        }
        _unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean b = false;
                WebView webView = WebView(webViewId);
                if (null != webView) {
                    try {
                        b = webView.canGoForward();
                    } catch (Throwable e) {
                        Log(webViewId, "@canGoFoward()", e);
                    }
                }
                sendToUnity(webViewId, "CanGoForwardResult", "" + b);
            }
        });
    }

    public static void goBackward(final int webViewId) {
        if (WebView(webViewId) == null) {
            return;
        }
        if (_unityActivity == null) {
            return;
        }
        _unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _goBackward(webViewId);
            }
        });
    }

    private static void _goBackward(int webViewId) {
        WebView webView = WebView(webViewId);
        if (null == webView) {
            return;
        }
        if (!webView.canGoBack()) {
            return;
        }
        try {
            webView.goBack();
        } catch (Throwable e) {
            Log(webViewId, "@_goBackward()", e);
        }
    }

    public static void goForward(final int webViewId) {
        if (WebView(webViewId) == null) {
            return;
        }
        if (_unityActivity == null) {
            return;
        }
        _unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _goForward(webViewId);
            }
        });
    }

    private static void _goForward(int webViewId) {
        WebView webView = WebView(webViewId);
        if (null == webView) {
            return;
        }
        if (!webView.canGoForward()) {
            return;
        }
        try {
            webView.goForward();
        } catch (Throwable e) {
            Log(webViewId, "@_goForward()", e);
        }
    }


    public static String getURL(int webViewId) {
        WebViewStatus webViewStatus = Status(webViewId);
        if (null != webViewStatus) {
            return webViewStatus.Url;
        }
        return "";
    }

    public static double getLoadingProgress(int webViewId) {
        WebViewStatus webViewStatus = Status(webViewId);
        if (null != webViewStatus) {
            return webViewStatus.LoadingProgress;
        }
        return -1.0;
    }

    public static boolean isLoading(int webViewId) {
        WebViewStatus webViewStatus = Status(webViewId);
        if (null != webViewStatus) {
            return webViewStatus.IsLoading;
        }
        return false;
    }

    public static boolean canClearCookies() {
        return _unityActivity != null;
    }

    public static void clearCookies() {
        if (_unityActivity == null) {
            return;
        }
        if (!canClearCookies()) {
            return;
        }
        _unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CookieManager cookieManager = CookieManager.getInstance();
                try {
                    cookieManager.removeSessionCookies(null);
                    cookieManager.removeAllCookies(null);
                    cookieManager.flush();
                } catch (Throwable e) {
                    // Empty
                }
            }
        });
    }


    public static boolean canClearCache() {
        return _unityActivity != null;
    }

    public static void clearCache() {
        if (_unityActivity == null) {
            return;
        }
        if (!canClearCache()) {
            return;
        }
        _unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String errorMessage = "";
                try {
                    WebView webView = new WebView(_unityActivity);
                    webView.clearFormData();
                    webView.clearHistory();
                    webView.clearMatches();
                    webView.clearCache(true);
                    webView.destroy();
                } catch (Throwable e) {
                    Log("@clearCache()", e);
                    errorMessage = e.getMessage();
                }
                __sendToUnity("OnClearCache", errorMessage);
            }
        });
    }


    public static void webStorage_DeleteAllData() {
        if (_unityActivity == null) {
            return;
        }
        _unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    WebStorage.getInstance().deleteAllData();
                } catch (Throwable e) {
                }
            }
        });
    }

    public static boolean showing(int webViewId) {
        if (_unityActivity == null) {
            return false;
        }
        WebViewStatus webViewStatus = Status(webViewId);
        if (null != webViewStatus) {
            return !webViewStatus.Hiding;
        }
        return false;
    }


    public static void show(final int webViewId) {
        if (_unityActivity == null) {
            return;
        }
        _unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewStatus webViewStatus = Status(webViewId);
                if (null == webViewStatus) {
                    return;
                }
                webViewStatus.Hiding = false;
                if (webViewStatus.DeferringDisplay) {
                    return;
                }
                _show(webViewId);
            }
        });
    }

    static void _show(final int webViewId) {
        WebView webView = WebView(webViewId);
        if (null == webView) {
            return;
        }

        LogExtra(webViewId, "+_show()");
        _resume(webViewId);

        UnityActivityFrameLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
        webView.requestFocus();
        LogExtra(webViewId, "-_show()");
    }

    public static void hide(final int webViewId) {
        if (_unityActivity == null) {
            return;
        }
        _unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewStatus webViewStatus = Status(webViewId);
                if (null == webViewStatus) {
                    return;
                }
                webViewStatus.Hiding = true;
                if (webViewStatus.DeferringDisplay) {
                    return;
                }
                _hide(webViewId);
            }
        });
    }

    private static void _hide(int webViewId) {
        WebView webView = WebView(webViewId);
        if (null == webView) {
            return;
        }

        LogExtra(webViewId, "+_hide()");
        _pause(webViewId);
        webView.setVisibility(View.GONE);

        checkShouldRestoreFocus();
        LogExtra(webViewId, "-_hide()");
    }

    private static void checkShouldRestoreFocus() {
        boolean hideFrameLayout = true;
        boolean restoreFocus = true;
        Set<Map.Entry<Integer, WebView>> entries = _WebViews.entrySet();
        for (Map.Entry<Integer, WebView> entry : entries) {
            hideFrameLayout &= (entry.getValue() == null);
            restoreFocus &= (entry.getValue() == null || entry.getValue().getVisibility() != View.VISIBLE);
        }
        LogExtra("@checkShouldRestoreFocus(): hideFrameLayout: " + hideFrameLayout);
        LogExtra("@checkShouldRestoreFocus(): restoreFocus: " + restoreFocus);
        if (hideFrameLayout) {
            UnityActivityFrameLayout.setVisibility(View.INVISIBLE);
        }
        if (restoreFocus && _focus != null) {
            _focus.requestFocus();
        }
    }


    public static void setUserAgentString(final int webViewId, final String userAgentString) {
        if (_unityActivity == null) {
            return;
        }
        _unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = WebView(webViewId);
                if (null != webView) {
                    if (webView.getSettings() != null) {
                        webView.getSettings().setUserAgentString(userAgentString);
                    }
                }
            }
        });
    }

    public static void getUserAgentString(final int webViewId) {
        if (_unityActivity == null) {
            return;
        }
        _unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String res = "";
                WebView webView = WebView(webViewId);
                if (null != webView) {
                    res = webView.getSettings().getUserAgentString();
                }
                sendToUnity(webViewId, "OnGetUserAgentString", res);
            }
        });
    }


    private static String _NameInJavaScript;

    public static void setNameInJavaScript(String nameInJavaScript) {
        _NameInJavaScript = nameInJavaScript;
    }

    public static String getNameInJavaScript() {
        return _NameInJavaScript;
    }

    public static String runJavaScript(int webViewId, final String code, final String callback, final String id) {
        if (_unityActivity == null) {
            return "UnityActivity is null";
        }

        LogExtra(webViewId, "@runJavaScript(): " + id + ": " + callback + "\n" + code);

        WebView webView = WebView(webViewId);
        WebViewStatus webViewStatus = Status(webViewId);

        if (webView == null) {
            if (webViewStatus != null && webViewStatus.Opening) {
                LogExtra(webViewId, "@runJavaScript(): queued " + id + ": " + callback);
                JavaScriptInvoke invoke = new JavaScriptInvoke();
                invoke.code = code;
                invoke.callback = callback;
                invoke.id = id;
                webViewStatus.PendingJavaScriptInvokes.addLast(invoke);
                return "";
            }
            return "WebView is null";
        }

        _unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _runJavaScript(webViewId, code, callback, id);
            }
        });

        return "";
    }

    static void _runJavaScript(final int webViewId, final String code, final String callback, final String id) {

        WebView webView = WebView(webViewId);
        LogExtra(webViewId, "@_runJavaScript(): " + id + ": " + callback);
        if (webView == null) {
            JavaScriptResult javaScriptResult = new JavaScriptResult();
            javaScriptResult.id = id;
            javaScriptResult.callback = callback;
            javaScriptResult.error = "WebView is null";
            LogExtra(webViewId, javaScriptResult.error);
            sendToUnity(webViewId, "OnJavaScriptResult", GsonForWebView.toJson(javaScriptResult));
            return;
        }

        try {
            LogExtra(webViewId, "?evaluateJavascript()");
            webView.evaluateJavascript(code, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    JavaScriptResult javaScriptResult;
                    try {
                        if (callback != null && callback.length() > 0) {
                            javaScriptResult = new JavaScriptResult();
                            javaScriptResult.id = id;
                            javaScriptResult.callback = callback;
                            javaScriptResult.value = value;
                            LogExtra(webViewId, "@evaluateJavascript.ValueCallback(): " + value);
                            sendToUnity(webViewId, "OnJavaScriptResult", GsonForWebView.toJson(javaScriptResult));
                        }
                    } catch (Throwable e) {
                        javaScriptResult = new JavaScriptResult();
                        javaScriptResult.id = id;
                        javaScriptResult.callback = callback;
                        javaScriptResult.error = e.getMessage();
                        LogExtra(webViewId, "@evaluateJavascript.ValueCallback()", e);
                        sendToUnity(webViewId, "OnJavaScriptResult", GsonForWebView.toJson(javaScriptResult));
                    }
                }
            });
            LogExtra(webViewId, "!evaluateJavascript()");

        } catch (Throwable e) {
            JavaScriptResult javaScriptResult = new JavaScriptResult();
            javaScriptResult.id = id;
            javaScriptResult.callback = callback;
            javaScriptResult.error = e.getMessage();
            LogExtra(webViewId, "@evaluateJavascript()", e);
            sendToUnity(webViewId, "OnJavaScriptResult", GsonForWebView.toJson(javaScriptResult));
        }
    }


    public static boolean captureScreenshot(final int webViewId, final String fileName) {
        if (null == fileName) {
            return false;
        }
        if (fileName.length() <= 0) {
            return false;
        }
        if (_unityActivity == null) {
            return false;
        }

        _unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = WebView(webViewId);
                if (webView == null) {
                    sendToUnity(webViewId, "OnCaptureScreenshotFailure", "");
                    return;
                }
                try {
                    Bitmap bitmap = Bitmap.createBitmap(
                            UnityActivityFrameLayout.getWidth(),
                            UnityActivityFrameLayout.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    UnityActivityFrameLayout.draw(canvas);

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)webView.getLayoutParams();
                    bitmap = Bitmap.createBitmap(bitmap, params.leftMargin, UnityActivityFrameLayout.getHeight() - params.height - params.bottomMargin, params.width, params.height);

                    String path = _unityActivity.getExternalFilesDir(null).toString();
                    File file = new File(path, fileName + ".jpg");
                    FileOutputStream stream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    stream.flush();
                    stream.close();

                    sendToUnity(webViewId, "OnCaptureScreenshotSuccess", file.getAbsolutePath());

                } catch (Throwable e) {
                    sendToUnity(webViewId, "OnCaptureScreenshotFailure", "");
                }
            }
        });
        return true;
    }


}
