/*
 * Bridges a Unity player activity to any number of Android WebViews, each known by an integer id
 * from open and tracked in two maps: one from id to WebView and one from id to its WebViewStatus.
 * Calls from Unity can come from any thread, and view work is posted to the activity's UI thread
 * with runOnUiThread. Because of that, most methods return before their effect happens and report
 * results back as messages to the Unity game object named in the view's status. init must run
 * first: it stores the activity and adds the full-screen FrameLayout that hosts the WebViews.
 * destroy destroys the views, forgets every id and drops the activity, after which most calls
 * return early. The nested client and JavaScript handler classes route their logging, status and
 * messages back through the outer instance by id.
 */
package com.ixtefen.unity.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import webcompat.FeatureSupport;
import webcompat.ForceDarkSettings;

public class UnityWebViewProxy
        implements
        IUnityWebViewProxy {
    /**
     * Created lazily by I(); volatile plus the synchronized accessor make every caller see the
     * same single instance.
     */
    private static volatile UnityWebViewProxy instance;

    /**
     * Synchronized on the class, so two threads racing on the first call still get one instance.
     */
    public static synchronized UnityWebViewProxy I() {
        if (instance == null) {
            instance = new UnityWebViewProxy();
        }
        return instance;
    }

    /**
     * Shared JSON codec, used to parse open's parameters and to serialise JavaScript results sent
     * to Unity.
     */
    private final Gson gson = new Gson();

    /**
     * The view that held focus in the activity when the first WebView was opened.
     * checkShouldRestoreFocus hands focus back to it once no WebView is visible, and close and
     * closeAll clear it when no WebViews remain.
     */
    private View _focus;

    /**
     * Receiver for every message to Unity; sendToUnity drops messages while this is null.
     */
    private IUnityMessenger _UnityMessenger;

    /**
     * The first id handed out is 1.
     */
    private volatile int _NextWebViewId = 0;
    /**
     * Full-screen container that init adds over the Unity content. Every WebView is a child of it,
     * placed by margins from its bottom-left corner, and it stays INVISIBLE until a WebView is
     * shown.
     */
    private FrameLayout _FrameLayout;
    /**
     * Set by init and cleared by destroy; most public methods treat null as not initialised and
     * return early, or return -1 or false.
     */
    private Activity _UnityPlayerActivity;

    /**
     * One WebView per id, written on the UI thread; getWebView reads it under the instance lock.
     * An id appears here only after the UI-thread part of open has created the view.
     */
    private volatile HashMap<Integer, WebView> _WebViews = new HashMap<Integer, WebView>();
    /**
     * One status per id, written under the instance lock. open adds the entry on the calling
     * thread before the WebView exists, which lets runJavaScript tell a view that is still opening
     * from one that is missing.
     */
    private volatile HashMap<Integer, WebViewStatus> _WebViewStatuses = new HashMap<Integer, WebViewStatus>();

    private UnityWebViewProxy() {
    }

    /**
     * Pre-increments under the lock, so ids are unique per instance and start at 1: with nothing
     * opened yet the first call returns 1 and the next returns 2. Ids are not reused after close.
     */
    private synchronized int NewWebViewId() {
        _NextWebViewId = _NextWebViewId + 1;
        int id = _NextWebViewId;
        return id;
    }

    /**
     * Clear the resource cache.
     */
    private String _clearCache() {
        // A throwaway WebView is built because WebView's clearCache(true) clears the
        // application-wide cache shared by all WebViews; it is destroyed right after. This must
        // run on the UI thread. It returns an empty string on success or the exception message,
        // which clearCache forwards to Unity.
        try {
            WebView webView = new WebView(_UnityPlayerActivity);
            webView.clearFormData();
            webView.clearHistory();
            webView.clearMatches();
            webView.clearCache(true);
            webView.destroy();
            return "";
        } catch (Throwable ex) {
            WebViewManager.Log("@clearCache()", ex);
            return ex.getMessage();
        }
    }

    /**
     * Removes session and persistent cookies, then flushes so the removal reaches storage; the
     * null callbacks mean completion is not awaited. Failures are swallowed, so callers get no
     * signal.
     */
    private void _clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        try {
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } catch (Throwable ex) {
        }
    }

    /**
     * Runs code in the given WebView on the UI thread. It is reached from runJavaScript and from
     * the web view client's runJavaScript override for queued calls. When a callback name is
     * given, the result goes to Unity as OnJavaScriptResult with that callback and id, so the
     * caller can match it. A missing view or a thrown exception becomes an error result carrying
     * the same callback and id.
     */
    private void _runJavaScript(final int webViewId, final String code, final String callback, final String id) {
        WebView webView = getWebView(webViewId);

        LogExtra(webViewId, "@runJavaScript(): execute " + callback + ": " + id);

        if (webView == null) {
            sendJavaScriptErrorToUnity(webViewId, "WebView is null: " + webViewId, callback, id);
            return;
        }

        try {
            LogExtra(webViewId, "?evaluateJavascript()");
            webView.evaluateJavascript(code, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    try {
                        // s is the JSON-encoded value of the script's last expression; with a null
                        // or empty callback the result is dropped and nothing is sent.
                        if (callback != null && callback.length() > 0) {
                            LogExtra(webViewId, "@evaluateJavascript.ValueCallback(): " + s);
                            sendJavaScriptResultToUnity(webViewId, s, callback, id);
                        }
                    } catch (Throwable ex) {
                        LogExtra(webViewId, "@evaluateJavascript.ValueCallback()", ex);
                        sendJavaScriptErrorToUnity(webViewId, ex.getMessage(), callback, id);
                    }
                }
            });
            LogExtra(webViewId, "!evaluateJavascript()");
        } catch (Throwable ex) {
            LogExtra(webViewId, "@evaluateJavascript()", ex);
            sendJavaScriptErrorToUnity(webViewId, ex.getMessage(), callback, id);
        }
    }

    /**
     * Removes all Web Storage data through the process-wide WebStorage singleton; errors are
     * ignored.
     */
    private void _webStorage_DeleteAllData() {
        try {
            WebStorage webStorage = WebStorage.getInstance();
            webStorage.deleteAllData();
        } catch (Throwable ex) {
        }
    }

    /**
     * Scans every WebView. If none remain, or every entry is null, the host frame is hidden; if
     * none is VISIBLE, focus goes back to the view saved by open. Example: with view 1 GONE and
     * view 2 VISIBLE nothing happens. After view 2 is hidden, focus is restored but the frame
     * stays visible, because both views still exist.
     */
    private void checkShouldRestoreFocus() {
        boolean bAllWebViewsAreNull = true;
        boolean bAllWebViewsAreInvisible = true;
        for (Map.Entry<Integer, WebView> entry : _WebViews.entrySet()) {
            bAllWebViewsAreNull &= entry.getValue() == null;
            bAllWebViewsAreInvisible &= entry.getValue() == null || entry.getValue().getVisibility() != View.VISIBLE;
        }

        // An empty map leaves both flags true, so closing the last view both hides the frame and
        // restores focus.
        if (bAllWebViewsAreNull && _FrameLayout != null) {
            _FrameLayout.setVisibility(View.INVISIBLE);
        }

        if (bAllWebViewsAreInvisible && _focus != null) {
            _focus.requestFocus();
        }
    }

    /**
     * Errors and results share the OnJavaScriptResult message; JavaScriptResult.Error or Result
     * decides the JSON sent.
     */
    private void sendJavaScriptErrorToUnity(int webViewId, String errorMessage, String callback, String id) {
        LogExtra(webViewId, "@sendJavaScriptErrorToUnity: " + errorMessage);
        sendToUnity(webViewId, "OnJavaScriptResult", gson.toJson(JavaScriptResult.Error(errorMessage, callback, id)));
    }

    private void sendJavaScriptResultToUnity(int webViewId, String s, String callback, String id) {
        LogExtra(webViewId, "@sendJavaScriptResultToUnity: " + s);
        sendToUnity(webViewId, "OnJavaScriptResult", gson.toJson(JavaScriptResult.Result(s, callback, id)));
    }

    /**
     * Both can-clear checks only need init to have stored an activity.
     */
    @Override
    public boolean canClearCache() {
        return _UnityPlayerActivity != null;
    }

    @Override
    public boolean canClearCookies() {
        return _UnityPlayerActivity != null;
    }

    /**
     * Goes through sendToUnity, so it is dropped when the id has no status or no target game
     * object name.
     */
    @Override
    public void Log(final int webViewId, final String message) {
        sendToUnity(webViewId, "OnWebViewMessage_Android", message);
    }

    /**
     * Forwards only when the view's status exists and ExtraLog was switched on by open's
     * parameters. Nothing is logged for unknown ids, or before open's UI-thread step has copied
     * ExtraLog into the status.
     */
    @Override
    public void LogExtra(int webViewId, String message) {
        WebViewStatus status = getStatus(webViewId);
        if (status == null) {
            return;
        }

        if (!status.ExtraLog) {
            return;
        }

        Log(webViewId, message);
    }

    @Override
    public void Log(int webViewId, String message, Throwable ex) {
        // Joins the message, the exception class name and the exception message with ": "; a null
        // exception message appears as the text null.
        sendToUnity(webViewId, "OnWebViewMessage_Android", message + ": " + ex.getClass().getName() + ": " + ex.getMessage());
    }

    @Override
    public void LogExtra(int webViewId, String message, Throwable ex) {
        WebViewStatus status = getStatus(webViewId);
        if (status == null) {
            return;
        }

        if (!status.ExtraLog) {
            return;
        }

        Log(webViewId, message, ex);
    }

    /**
     * Clears the cache on the UI thread and then sends OnClearCache through WebViewManager, with
     * an empty string on success or the error text. It does nothing before init.
     */
    @Override
    public void clearCache() {
        if (!canClearCache()) {
            return;
        }
        // The field is copied to a local, so the null check and the post use the same activity
        // even if destroy clears the field in between.
        Activity activity = _UnityPlayerActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String errorMessage = _clearCache();
                WebViewManager.__sendToUnity("OnClearCache", errorMessage);
            }
        });
    }

    @Override
    public void clearCookies() {
        if (!canClearCookies()) {
            return;
        }
        Activity activity = _UnityPlayerActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _clearCookies();
            }
        });
    }

    /**
     * Clears cookies, cache and Web Storage in one UI-thread task. Unlike clearCache it sends no
     * OnClearCache message, and any cache error text is discarded.
     */
    @Override
    public void clearData() {
        Activity activity = _UnityPlayerActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (canClearCookies()) {
                    _clearCookies();
                }
                if (canClearCache()) {
                    _clearCache();
                }
                _webStorage_DeleteAllData();
            }
        });
    }

    /**
     * On the UI thread, destroys every WebView and clears both maps, then drops the frame,
     * activity and messenger. Later calls return early until init runs again, and init will then
     * build a new frame. It is also reached from onUnityPlayerActivityDestroy.
     */
    @Override
    public void destroy() {
        Activity activity = _UnityPlayerActivity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (Map.Entry<Integer, WebView> entry : _WebViews.entrySet()) {
                        WebView webView = entry.getValue();
                        if (webView != null) {
                            try {
                                webView.destroy();
                            } catch (Throwable ex) {
                            }
                        }
                    }
                    _WebViews.clear();
                    // Statuses are cleared under the instance lock, because getStatus reads them
                    // from other threads under that lock.
                    synchronized (UnityWebViewProxy.this) {
                        _WebViewStatuses.clear();
                    }
                    _FrameLayout = null;
                    _UnityPlayerActivity = null;
                    _UnityMessenger = null;
                }
            });
        }
    }

    /**
     * Sends testResult to Unity as "true" when CookieManager.getInstance() returns without
     * throwing, otherwise "false".
     */
    @Override
    public void test() {
        boolean bAvailable = false;
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            bAvailable = true;
        } catch (Throwable ex) {

        }
        WebViewManager.__sendToUnity("testResult", "" + bAvailable);
    }

    /**
     * Stores the activity at once, but the frame is created on the UI thread. runOnUiThread keeps
     * the order of tasks posted from one thread, so an open posted right after init finds the
     * frame in place. A repeat init keeps the existing frame.
     */
    @Override
    public void init(Activity activity) {
        _UnityPlayerActivity = activity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (_FrameLayout == null) {
                        _FrameLayout = new FrameLayout(_UnityPlayerActivity);
                        _UnityPlayerActivity.addContentView(_FrameLayout, new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT));
                        // Kept hidden until open or show makes a WebView visible.
                        _FrameLayout.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public boolean ignoreUnityPlayerActivityWindowFocusChanged() {
        return false;
    }

    @Override
    public void onUnityPlayerActivityDestroy(Activity activity) {
        destroy();
    }

    @Override
    public void onUnityPlayerActivityStart(Activity activity) {
        // Resumes each view that hide has not marked as hidden, mirroring
        // onUnityPlayerActivityStop; hidden views stay paused until show.
        Activity unityPlayerActivity = _UnityPlayerActivity;
        if (unityPlayerActivity != null) {
            unityPlayerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (Map.Entry<Integer, WebView> entry : _WebViews.entrySet()) {
                        WebView webView = entry.getValue();
                        WebViewStatus status = getStatus(entry.getKey());
                        // Ids still being opened have a status but may have no WebView yet, and
                        // the null check skips them.
                        if (webView != null && status != null && !status.Hiding) {
                            try {
                                webView.onResume();
                                webView.resumeTimers();
                            } catch (Throwable ex) {
                                Log(entry.getKey(), "@onUnityPlayerActivityStart(): " + entry.getKey(), ex);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onUnityPlayerActivityStop(Activity activity) {
        // Pauses each view that is not hidden, along with timers, when the activity stops.
        // WebView's pauseTimers is a global request that affects every WebView in the process.
        Activity unityPlayerActivity = _UnityPlayerActivity;
        if (unityPlayerActivity != null) {
            unityPlayerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (Map.Entry<Integer, WebView> entry : _WebViews.entrySet()) {
                        WebView webView = entry.getValue();
                        WebViewStatus status = getStatus(entry.getKey());
                        if (webView != null && status != null && !status.Hiding) {
                            try {
                                webView.onPause();
                                webView.pauseTimers();
                            } catch (Throwable ex) {
                                Log(entry.getKey(), "@onUnityPlayerActivityStop(): " + entry.getKey(), ex);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onUnityPlayerActivityPause(Activity activity) {

    }

    @Override
    public void onUnityPlayerActivityResume(Activity activity) {

    }

    @Override
    public void setUnityMessenger(IUnityMessenger unityMessenger) {
        _UnityMessenger = unityMessenger;
    }

    /**
     * Routes the message to the game object named in the view's status. Messages are silently
     * dropped for unknown ids, for views with no target name, and before setUnityMessenger. The
     * name is only set during open's UI-thread step, so messages sent before that are lost.
     */
    @Override
    public void sendToUnity(int webViewId, String methodName, String message) {
        WebViewStatus status = getStatus(webViewId);
        if (status == null || status.UnitySendMessageGameObjectName == null || status.UnitySendMessageGameObjectName.length() <= 0) {
            return;
        }

        IUnityMessenger messenger = _UnityMessenger;
        if (messenger == null) {
            return;
        }
        messenger.Send(status.UnitySendMessageGameObjectName, methodName, message);
    }

    /**
     * Returns the new id at once, or -1 before init; the WebView itself is built later on the UI
     * thread. Until that step finishes, the status has Opening set, so runJavaScript queues calls
     * instead of failing them.
     */
    @Override
    public int open(
            final String url,
            float viewportX,
            float viewportY,
            float viewportWidth,
            float viewportHeight,
            String webViewParametersJSON) {
        if (_UnityPlayerActivity == null) {
            return -1;
        }

        final int webViewId = NewWebViewId();
        final WebViewStatus status = new WebViewStatus();
        status.Url = url;
        status.Opening = true;
        synchronized (this) {
            _WebViewStatuses.put(webViewId, status);
        }

        _UnityPlayerActivity.runOnUiThread(new Runnable() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void run() {
                // The status is fetched again because close or closeAll may have removed it
                // between posting and running. In that case a new one is registered so the setup
                // below has somewhere to write.
                WebViewStatus _status = getStatus(webViewId);
                if (_status == null) {
                    _status = new WebViewStatus();
                    synchronized (UnityWebViewProxy.this) {
                        _WebViewStatuses.put(webViewId, _status);
                    }
                }
                try {
                    WebView.setWebContentsDebuggingEnabled(UnityWebViewProxy.WebContentDebugging);

                    // Focus is saved only when no WebView exists yet, so it refers to the Unity
                    // side rather than an earlier WebView.
                    boolean isFirstWebView = _WebViews.isEmpty();
                    if (isFirstWebView) {
                        _focus = _UnityPlayerActivity.getCurrentFocus();
                    }

                    WebViewParameters webViewParameters;
                    if (webViewParametersJSON == null || webViewParametersJSON.length() <= 0) {
                        webViewParameters = new WebViewParameters();
                    } else {
                        // A malformed string throws here, so the rest of setup is skipped; Opening
                        // is still cleared after the catch.
                        webViewParameters = gson.fromJson(webViewParametersJSON, WebViewParameters.class);
                    }

                    _status.ExtraLog = webViewParameters.ExtraLog;
                    _status.UnitySendMessageGameObjectName = webViewParameters.UnitySendMessageGameObjectName;

                    WebView webView = new WebView(_UnityPlayerActivity);
                    // Registered before configuration, so getWebView can find it from the clients
                    // attached below.
                    _WebViews.put(webViewId, webView);

                    if (!webViewParameters.HardwareAcceleration) {
                        // A software layer is used when hardware acceleration is turned off in the
                        // parameters.
                        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    // Bottom-left gravity is what makes bottomMargin, rather than a top margin,
                    // place the view; captureScreenshot relies on the same convention when
                    // cropping.
                    layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;

                    // Viewport values are fractions of the frame, with the origin at the
                    // bottom-left. With a 1080x1920 frame, x 0.1, y 0.25, width 0.8 and height 0.5
                    // give leftMargin 108, bottomMargin 480, width 864 and height 960. Before the
                    // frame has been laid out (open right after init) its size is 0, so the
                    // content view that it fills is measured instead.
                    View frameArea = _FrameLayout.isLaidOut() ? _FrameLayout : (View) _FrameLayout.getParent();
                    float frameWidth = (float) frameArea.getWidth();
                    float frameHeight = (float) frameArea.getHeight();
                    // The casts truncate toward zero: a fraction of 0.333 on a 1080-wide frame
                    // gives 359, not 359.64 rounded up.
                    layoutParams.leftMargin = (int) (viewportX * frameWidth);
                    layoutParams.bottomMargin = (int) (viewportY * frameHeight);
                    layoutParams.width = (int) (viewportWidth * frameWidth);
                    layoutParams.height = (int) (viewportHeight * frameHeight);

                    _FrameLayout.addView(webView, layoutParams);

                    LogExtra(webViewId, "@open(): DeferredDisplay: " + webViewParameters.DeferredDisplay);
                    // A deferred view stays GONE and the frame keeps its current visibility. While
                    // DeferringDisplay is set, show and hide only record Hiding and leave the
                    // view's visibility alone.
                    if (webViewParameters.DeferredDisplay) {
                        _status.DeferredDisplay = true;
                        _status.DeferringDisplay = true;
                        webView.setVisibility(View.GONE);
                    } else {
                        _FrameLayout.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.VISIBLE);
                        webView.requestFocus();
                    }

                    // CookieManager's accept flag is application-wide, so the UseCookie of the
                    // most recently opened view applies to all views; third-party acceptance is
                    // set per view.
                    CookieManager.getInstance().setAcceptCookie(webViewParameters.UseCookie);
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, webViewParameters.UseCookie);

                    WebSettings webSettings = webView.getSettings();
                    // JavaScript is always enabled, which runJavaScript and the injected bridge
                    // object both depend on.
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setSupportZoom(webViewParameters.Scaling);
                    webSettings.setBuiltInZoomControls(webViewParameters.Scaling);
                    webSettings.setTextZoom(100);
                    webSettings.setDisplayZoomControls(false);
                    webSettings.setDomStorageEnabled(true);
                    webSettings.setMediaPlaybackRequiresUserGesture(!webViewParameters.AutoPlayMedia);

                    // The bridge object is injected under the name WebViewManager provides; with
                    // no name, pages have no object to post messages through.
                    String webViewJavaScriptSDKName = WebViewManager.getNameInJavaScript();
                    if (webViewJavaScriptSDKName != null && webViewJavaScriptSDKName.length() > 0) {
                        webView.addJavascriptInterface(new _WebViewJavaScriptHandler(webViewId), webViewJavaScriptSDKName);
                    }

                    // A transparent background lets Unity show through wherever the page paints
                    // nothing.
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                    // Force dark is configured only when the feature check reports support.
                    if (FeatureSupport.isSupported("FORCE_DARK")) {
                        ForceDarkSettings.setForceDark(webView.getSettings(), 0);
                    }

                    // The client and chrome client are bound to this id, so their callbacks report
                    // through this proxy. The chrome client is also kept in the status, so back
                    // presses and custom-view checks can reach it.
                    webView.setWebViewClient(new _UnityWebViewClient(webViewId));
                    _status.WebChromeClient = new _UnityWebChromeClient(webViewId);
                    webView.setWebChromeClient(_status.WebChromeClient);

                    webView.loadUrl(url);

                    // Resumed explicitly, since WebView timers are process-wide and may have been
                    // paused by an earlier hide or activity stop.
                    webView.onResume();
                    webView.resumeTimers();
                } catch (Throwable ex) {
                    Log(webViewId, "@_open()", ex);
                }
                // Cleared even when setup threw. From then on runJavaScript stops queuing and
                // sends "WebView is null" errors for a view that was never created.
                _status.Opening = false;
            }
        });

        return webViewId;
    }

    /**
     * On the UI thread, removes and destroys one view and drops its status, then restores focus or
     * hides the frame when it was the last one. For an id with a status but no WebView yet, only
     * the DeferringDisplay and Hiding flags are reset.
     */
    @Override
    public void close(final int webViewId) {
        Activity activity = _UnityPlayerActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = getWebView(webViewId);
                WebViewStatus status = getStatus(webViewId);
                if (status != null) {
                    status.DeferringDisplay = false;
                    status.Hiding = false;
                }
                if (webView == null) {
                    return;
                }
                try {
                    _WebViews.remove(webViewId);
                    _FrameLayout.removeView(webView);
                    webView.destroy();
                } catch (Throwable ex) {
                    Log(webViewId, "@close()", ex);
                } finally {
                    // The finally block removes the status even if removal or destroy threw, so
                    // the id becomes unknown to every later call.
                    synchronized (UnityWebViewProxy.this) {
                        _WebViewStatuses.remove(webViewId);
                    }
                    checkShouldRestoreFocus();
                    if (_WebViews.isEmpty()) {
                        _focus = null;
                    }
                }
            }
        });
    }

    /**
     * Destroys every view, clears both maps, gives focus back to the saved view when one exists,
     * and then forgets it.
     */
    @Override
    public void closeAll() {
        Activity activity = _UnityPlayerActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_WebViews.size() > 0) {
                    for (Integer key : _WebViews.keySet()) {
                        WebView webView = getWebView(key);
                        if (webView != null) {
                            try {
                                _FrameLayout.removeView(webView);
                                webView.destroy();
                            } catch (Throwable ex) {
                                Log(key, "@closeAll(): " + key, ex);
                            }
                        }
                    }
                }
                _WebViews.clear();
                synchronized (UnityWebViewProxy.this) {
                    _WebViewStatuses.clear();
                }
                checkShouldRestoreFocus();
                _focus = null;
            }
        });
    }

    @Override
    public void move(
            int webViewId,
            float viewportX,
            float viewportY,
            float viewportWidth,
            float viewportHeight) {
    }

    /**
     * Returns false for unknown or closed ids.
     */
    @Override
    public boolean isLoading(int subWebViewId) {
        WebViewStatus status = getStatus(subWebViewId);
        if (status != null) {
            return status.IsLoading;
        }
        return false;
    }

    /**
     * -1 marks an unknown or closed id, kept apart from any real progress value.
     */
    @Override
    public double getLoadingProgress(int subWebViewId) {
        WebViewStatus status = getStatus(subWebViewId);
        if (status != null) {
            return status.LoadingProgress;
        }
        return -1;
    }

    /**
     * True from open until hide, even while a deferred view is still GONE; false before init,
     * after destroy, and for unknown ids.
     */
    @Override
    public boolean isShowing(int webViewId) {
        if (_UnityPlayerActivity == null) {
            return false;
        }
        WebViewStatus status = getStatus(webViewId);
        if (status != null) {
            return !status.Hiding;
        }
        return false;
    }

    /**
     * True when any view's chrome client reports that a custom view, such as full-screen video, is
     * showing. It is synchronized because it iterates the status map that other threads update
     * under the same lock.
     */
    public synchronized boolean isShowingCustomView() {
        boolean b = false;
        if (_WebViewStatuses != null && _WebViewStatuses.size() > 0) {
            for (WebViewStatus value : _WebViewStatuses.values()) {
                if (value == null) {
                    continue;
                }
                if (value.WebChromeClient == null) {
                    continue;
                }
                b |= value.WebChromeClient.showingCustomView();
            }
        }
        return b;
    }

    /**
     * Offers the back press to every chrome client rather than stopping at the first; the result
     * is true when any of them returned true.
     */
    public synchronized boolean onUnityPlayerActivityBackPressed() {
        boolean b = false;
        if (_WebViewStatuses != null && _WebViewStatuses.size() > 0) {
            for (WebViewStatus value : _WebViewStatuses.values()) {
                if (value == null) {
                    continue;
                }
                if (value.WebChromeClient == null) {
                    continue;
                }
                b |= value.WebChromeClient.onBackPressed();
            }
        }
        return b;
    }

    /**
     * Clears Hiding first, so later activity start and stop events include the view again. While
     * display is still deferred, only that flag changes.
     */
    @Override
    public void show(int webViewId) {
        Activity activity = _UnityPlayerActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewStatus status = getStatus(webViewId);
                if (status != null) {
                    status.Hiding = false;
                    if (!status.DeferringDisplay) {
                        WebView webView = getWebView(webViewId);
                        if (webView == null) {
                            return;
                        }
                        try {
                            webView.onResume();
                            webView.resumeTimers();
                        } catch (Throwable ex) {
                            Log(webViewId, "@show()", ex);
                        }
                        // The frame is made visible as well, because init or
                        // checkShouldRestoreFocus may have left it INVISIBLE.
                        _FrameLayout.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.VISIBLE);
                        webView.requestFocus();
                    }
                }
            }
        });
    }

    /**
     * Sets Hiding so activity start and stop skip the view, then pauses it and sets it GONE;
     * pauseTimers affects every WebView in the process, not only this one. Focus goes back to
     * Unity when no view is left visible. The frame stays visible because the view still exists.
     */
    @Override
    public void hide(int webViewId) {
        Activity activity = _UnityPlayerActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewStatus status = getStatus(webViewId);
                if (status != null) {
                    status.Hiding = true;
                    if (!status.DeferringDisplay) {
                        WebView webView = getWebView(webViewId);
                        if (webView == null) {
                            return;
                        }
                        try {
                            webView.onPause();
                            webView.pauseTimers();
                        } catch (Throwable ex) {
                            Log(webViewId, "@hide()", ex);
                        }
                        webView.setVisibility(View.GONE);
                        checkShouldRestoreFocus();
                    }
                }
            }
        });
    }

    /**
     * Does nothing for unknown ids; failures only reach Unity as log messages.
     */
    @Override
    public void reload(int webViewId) {
        Activity activity = _UnityPlayerActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = getWebView(webViewId);
                if (webView == null) {
                    return;
                }
                try {
                    webView.reload();
                } catch (Throwable ex) {
                    Log(webViewId, "@reload()", ex);
                }
            }
        });
    }

    @Override
    public void webStorage_DeleteAllData() {
        Activity activity = _UnityPlayerActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _webStorage_DeleteAllData();
            }
        });
    }

    /**
     * Does nothing for unknown ids or views not yet created, and nothing is reported back to
     * Unity.
     */
    @Override
    public void setUserAgentString(int webViewId, final String userAgentStringToSet) {
        Activity activity = _UnityPlayerActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = getWebView(webViewId);
                if (webView == null) {
                    return;
                }
                if (webView.getSettings() == null) {
                    return;
                }
                webView.getSettings().setUserAgentString(userAgentStringToSet);
            }
        });
    }

    /**
     * Replies asynchronously as OnGetUserAgentString, with an empty string when the id has no
     * WebView.
     */
    @Override
    public void getUserAgentString(int webViewId) {
        Activity activity = _UnityPlayerActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String userAgentString = "";
                WebView webView = getWebView(webViewId);
                if (webView != null) {
                    userAgentString = webView.getSettings().getUserAgentString();
                }
                sendToUnity(webViewId, "OnGetUserAgentString", userAgentString);
            }
        });
    }

    /**
     * Returns the URL cached in the status, not the page's live URL. It starts as the URL passed
     * to open, fetchWebViewUrl refreshes it, and it is empty for unknown ids.
     */
    @Override
    public String getUrl(int webViewId) {
        WebViewStatus status = getStatus(webViewId);
        if (status != null) {
            return status.Url;
        }
        return "";
    }

    /**
     * Reads the live URL on the UI thread, stores it in the status so getUrl can answer without a
     * round trip, and sends it to Unity as OnFetchWebViewURLResult.
     */
    @Override
    public void fetchWebViewUrl(int webViewId) {
        Activity activity = _UnityPlayerActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = getWebView(webViewId);
                if (webView == null) {
                    return;
                }
                String url = webView.getUrl();
                WebViewStatus status = getStatus(webViewId);
                if (status != null) {
                    status.Url = url;
                    synchronized (UnityWebViewProxy.this) {
                        _WebViewStatuses.put(webViewId, status);
                    }
                }
                sendToUnity(webViewId, "OnFetchWebViewURLResult", webView.getUrl());
            }
        });
    }

    /**
     * Replies asynchronously as CanGoBackwardResult with "true" or "false"; the answer is "false"
     * when the view is missing or the check throws.
     */
    @Override
    public void canGoBackward(int webViewId) {
        Activity activity = _UnityPlayerActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean b = false;
                WebView webView = getWebView(webViewId);
                if (webView != null) {
                    try {
                        b = webView.canGoBack();
                    } catch (Throwable ex) {
                        Log(webViewId, "@canGoBackward()", ex);
                    }
                }
                sendToUnity(webViewId, "CanGoBackwardResult", "" + b);
            }
        });
    }

    /**
     * Does nothing when the view is missing or has no back history.
     */
    @Override
    public void goBackward(int webViewId) {
        Activity activity = _UnityPlayerActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = getWebView(webViewId);
                if (webView == null) {
                    return;
                }

                if (!webView.canGoBack()) {
                    return;
                }

                try {
                    webView.goBack();
                } catch (Throwable ex) {
                    Log(webViewId, "@goBackward()", ex);
                }
            }
        });
    }

    /**
     * Replies asynchronously as CanGoForwardResult, with "false" when the view is missing or the
     * check throws.
     */
    @Override
    public void canGoForward(int webViewId) {
        Activity activity = _UnityPlayerActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean b = false;
                WebView webView = getWebView(webViewId);
                if (webView != null) {
                    try {
                        b = webView.canGoForward();
                    } catch (Throwable ex) {
                        Log(webViewId, "@canGoForward()", ex);
                    }
                }
                sendToUnity(webViewId, "CanGoForwardResult", "" + b);
            }
        });
    }

    /**
     * Does nothing when the view is missing or has no forward history.
     */
    @Override
    public void goForward(int webViewId) {
        Activity activity = _UnityPlayerActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = getWebView(webViewId);
                if (webView == null) {
                    return;
                }

                if (!webView.canGoForward()) {
                    return;
                }

                try {
                    webView.goForward();
                } catch (Throwable ex) {
                    Log(webViewId, "@_goForward()", ex);
                }
            }
        });
    }

    /**
     * Reads the view map under the lock; returns null for unknown or closed ids and for views
     * whose open step has not run yet.
     */
    public synchronized WebView getWebView(int webViewId) {
        WebView webView = _WebViews.get(webViewId);
        return webView;
    }

    /**
     * Shares the instance lock with every status write, so callers on any thread see the current
     * entry or null.
     */
    @Override
    public synchronized WebViewStatus getStatus(int webViewId) {
        return _WebViewStatuses.get(webViewId);
    }

    /**
     * Has three outcomes. If the view exists, the code is posted to the UI thread. If the view is
     * still opening, the call is queued on its status. Otherwise an error result is sent at once.
     * Queued calls come back through the web view client's runJavaScript override.
     */
    @Override
    public void runJavaScript(int webViewId, String code, String callback, String id) {
        if (_UnityPlayerActivity == null) {
            return;
        }

        LogExtra(webViewId, "@runJavaScript(): " + id + ": " + callback + "\n" + code);

        WebView webView = getWebView(webViewId);
        WebViewStatus status = getStatus(webViewId);
        if (webView == null) {
            if (status == null || !status.Opening) {
                sendJavaScriptErrorToUnity(webViewId, "WebView is null: " + webViewId, callback, id);
                return;
            } else {
                // Still opening: run once the page is ready.
                LogExtra(webViewId, "@runJavaScript(): queued " + callback + ": " + id);
                JavaScriptInvoke invoke = new JavaScriptInvoke();
                invoke.webViewId = webViewId;
                invoke.code = code;
                invoke.callback = callback;
                invoke.id = id;
                // The queue is locked on itself because this runs on the caller's thread, while
                // the queue is also reachable from the UI thread through the status.
                synchronized (status.PendingJavaScriptInvokes) {
                    status.PendingJavaScriptInvokes.addLast(invoke);
                }
                return;
            }
        }

        _UnityPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _runJavaScript(webViewId, code, callback, id);
            }
        });
    }

    /**
     * Web view client bound to one id. Each hook forwards to the outer proxy with that id, so it
     * shares the proxy's maps, frame and activity.
     */
    private class _UnityWebViewClient
            extends
            UnityWebViewClient {
        public _UnityWebViewClient(int webViewId) {
            super(webViewId);
        }

        @Override
        protected void Log(String message) {
            UnityWebViewProxy.this.Log(_webViewId, message);
        }

        @Override
        protected void LogExtra(String message) {
            UnityWebViewProxy.this.LogExtra(_webViewId, message);
        }

        @Override
        protected WebViewStatus getStatus() {
            return UnityWebViewProxy.this.getStatus(_webViewId);
        }

        @Override
        protected Activity getWebViewActivity() {
            return _UnityPlayerActivity;
        }

        @Override
        protected ViewGroup getWebViewParent() {
            return _FrameLayout;
        }

        /**
         * Calls _runJavaScript directly without posting, so this hook must itself run on the UI
         * thread.
         */
        @Override
        protected void runJavaScript(JavaScriptInvoke invoke) {
            UnityWebViewProxy.this._runJavaScript(_webViewId, invoke.code, invoke.callback, invoke.id);
        }

        /**
         * Replaces the whole status entry for this id under the instance lock that getStatus also
         * uses.
         */
        @Override
        protected void setStatus(WebViewStatus status) {
            synchronized (UnityWebViewProxy.this) {
                _WebViewStatuses.put(_webViewId, status);
            }
        }

        @Override
        protected void Log(String message, Throwable ex) {
            UnityWebViewProxy.this.Log(_webViewId, message, ex);
        }

        @Override
        protected void LogExtra(String message, Throwable ex) {
            UnityWebViewProxy.this.LogExtra(_webViewId, message, ex);
        }
    }

    /**
     * Object exposed to page JavaScript under WebViewManager's name. Its JavascriptInterface
     * methods are invoked on a WebView background thread, not the UI thread.
     */
    private class _WebViewJavaScriptHandler {
        private final int _webViewId;

        public _WebViewJavaScriptHandler(int webViewId) {
            _webViewId = webViewId;
        }

        /**
         * Let C# know the event.
         *
         * @param message message posted from JavaScript
         */
        @JavascriptInterface
        public void postMessage(String message) {
            // Passes the string to Unity unchanged as OnJavaScriptPostMessage; sendToUnity touches
            // no views, so it is called straight from the bridge thread.
            sendToUnity(_webViewId, "OnJavaScriptPostMessage", message);
        }

        @JavascriptInterface
        public void on_HTML5_Video_Ended() {
            // Hiding the custom view touches views, so the work is posted to the UI thread instead
            // of running on the bridge thread.
            WebViewManager.RunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebViewStatus status = getOuter().getStatus(_webViewId);
                    if (status != null) {
                        UnityWebChromeClient ext = status.WebChromeClient;
                        if (ext != null) {
                            ext.onHideCustomView();
                        }
                    }
                }
            });
        }

        /**
         * Gives the Runnable above an explicit handle on the proxy instance.
         */
        final UnityWebViewProxy getOuter() {
            return UnityWebViewProxy.this;
        }
    }

    /**
     * Chrome client bound to one id. Its hooks hand back the proxy's activity, frame, view and
     * status for that id, and its messages go through the proxy's sendToUnity.
     */
    private class _UnityWebChromeClient
            extends
            UnityWebChromeClient {
        public _UnityWebChromeClient(int webViewId) {
            super(webViewId);
        }

        @Override
        protected Activity getWebViewActivity() {
            return _UnityPlayerActivity;
        }

        @Override
        protected WebViewStatus getStatus() {
            return UnityWebViewProxy.this.getStatus(_webViewId);
        }

        @Override
        protected WebView getWebView() {
            return UnityWebViewProxy.this.getWebView(_webViewId);
        }

        @Override
        protected ViewGroup getWebViewParent() {
            return _FrameLayout;
        }

        @Override
        protected void sendToUnity(String methodName, String message) {
            UnityWebViewProxy.this.sendToUnity(_webViewId, methodName, message);
        }

        @Override
        protected void setStatus(WebViewStatus status) {
            synchronized (UnityWebViewProxy.this) {
                _WebViewStatuses.put(_webViewId, status);
            }
        }
    }

    /**
     * Read by open on each call and passed to the static setWebContentsDebuggingEnabled, which
     * applies to every WebView in the process.
     */
    public static volatile boolean WebContentDebugging = false;

    /**
     * Returns true once the capture is posted, not when it succeeds. The outcome arrives later as
     * OnCaptureScreenshotSuccess with the absolute file path, or as OnCaptureScreenshotFailure
     * with an empty string. It returns false before init or for a null or empty fileName.
     */
    @Override
    public boolean captureScreenshot(final int webViewId, final String fileName) {
        if (_UnityPlayerActivity == null) {
            return false;
        }

        if (_FrameLayout == null) {
            return false;
        }

        if (fileName == null || fileName.length() <= 0) {
            return false;
        }

        _UnityPlayerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View webView = getWebView(webViewId);
                if (webView == null) {
                    sendToUnity(webViewId, "OnCaptureScreenshotFailure", "");
                    return;
                }
                try {
                    // Draws the whole frame, with every child view, into an ARGB bitmap of the
                    // frame's size, so overlapping views appear in the crop. A frame with zero
                    // size makes createBitmap throw, which ends in the failure message.
                    Bitmap bitmap = Bitmap.createBitmap(_FrameLayout.getWidth(), _FrameLayout.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    _FrameLayout.draw(canvas);

                    // Crop the web view's area; margins are measured from the bottom-left corner.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
                    int x = layoutParams.leftMargin;
                    // Turns the bottom margin into a top offset. With a 1920-high frame, height
                    // 960 and bottomMargin 480, y = 1920 - 960 - 480 = 480.
                    int y = _FrameLayout.getHeight() - layoutParams.height - layoutParams.bottomMargin;
                    int width = layoutParams.width;
                    int height = layoutParams.height;

                    // A crop rectangle that reaches past the bitmap makes createBitmap throw, and
                    // the failure message is sent.
                    Bitmap cropImgBitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
                    // The file is written as fileName plus .jpg in the app's external files
                    // directory, at JPEG quality 100, replacing any file of that name. When that
                    // directory is unavailable it is null, and the resulting exception reports
                    // failure.
                    File screenshotFolder = _UnityPlayerActivity.getExternalFilesDir(null);
                    String screenshotFolderPath = screenshotFolder.toString();
                    File screenshotFile = new File(screenshotFolderPath, fileName + ".jpg");
                    FileOutputStream ostream = new FileOutputStream(screenshotFile);
                    // The stream is closed in finally even if compression throws; the exception
                    // then reaches the outer catch and failure is reported.
                    try {
                        cropImgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                        ostream.flush();
                    } finally {
                        ostream.close();
                    }

                    String screenshotFileAbsolutePath = screenshotFile.getAbsolutePath();
                    sendToUnity(webViewId, "OnCaptureScreenshotSuccess", screenshotFileAbsolutePath);
                } catch (Throwable ex) {
                    sendToUnity(webViewId, "OnCaptureScreenshotFailure", "");
                }
            }
        });
        return true;
    }
}
