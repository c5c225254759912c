/*
 * Connects a Unity player activity to a separate web view activity, which runs in its own process,
 * by exchanging broadcast intents through a lazily created singleton. Commands from Unity, such as
 * open, hide or run JavaScript, become invocations sent through one router. The router's action
 * depends on a four-state lifecycle: in None it launches the web view activity, in Starting or
 * Finishing it queues, and in Present it broadcasts. Broadcasts coming back are handled by
 * receivers keyed by action. They mark the activity ready and drain the queue, record status per
 * web view id, relay touches, configuration changes and back presses to the Unity activity, and
 * forward messages to Unity through the messenger. Call init with the Unity activity before
 * anything else; without an activity, open returns -1 and sends are dropped.
 */
package com.ixtefen.unity.webview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Unity-facing proxy that does not host web views itself. Every web view command is turned into an
 * intent for the web view activity, and replies are turned into Unity messages.
 */
public class UnityWebViewActivityProxy implements IUnityWebViewProxy
{
    private static final String LOG_TAG = "UWVActivityProxy";

    private static final String BROADCAST_RECEIVER_LOG = "recv by UnityPlayerActivity";

    public static final int REQUEST_CODE_UNITY_WEB_VIEW_ACTIVITY = 3003;

    /**
     * The only instance, created on first call to I().
     */
    private static volatile UnityWebViewActivityProxy instance;

    /**
     * When set, it gates the logging helpers and is copied into every launch and broadcast intent
     * as the DEBUG_LOG extra, so both sides share the same setting.
     */
    private static boolean _DebugLog = false;
    private static Handler _MainLooperHandler;
    /**
     * Read at each send and passed on as the WEB_CONTENT_DEBUGGING extra, so a change takes effect
     * from the next launch or broadcast.
     */
    public static volatile boolean WebContentDebugging = false;

    private IUnityMessenger _UnityMessenger;
    private Activity _UnityPlayerActivity;
    /**
     * Maps each broadcast action from the web view side to its receiver. The keys double as the
     * intent filter actions that init registers and destroy unregisters. Because the receivers are
     * registered without a handler, their onReceive runs on the main thread.
     */
    private final HashMap<String, BroadcastReceiver> _WebViewToUnityBroadcastReceivers = new HashMap<String, BroadcastReceiver>()
    {
        {
            put(IntentActions.PING_REQ, new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    LogIntent(BROADCAST_RECEIVER_LOG, intent);
                    // Replies with web view id -1 through the normal router. The reply is
                    // broadcast only while the activity is Present, queued while Starting or
                    // Finishing, and dropped in None because it is not a launching invocation.
                    _sendIntentToWebView(IntentActions.PING_RESP, -1);
                }
            });
            put(IntentActions.READY, new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    LogIntent(BROADCAST_RECEIVER_LOG, intent);
                    // A missing pid extra reads as 0. _onWebViewActivityReady adopts the pid only
                    // if none is recorded yet.
                    int webViewActivityPid = intent.getIntExtra(IntentExtras.ACTIVITY_PID, 0);
                    _onWebViewActivityReady(webViewActivityPid);
                }
            });
            put(IntentActions.TEST_RESULT, new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // Clearing the flag lets the Present branch of the router tear the activity
                    // down again once no web views remain.
                    _ExecutingTest = false;
                    LogIntent(BROADCAST_RECEIVER_LOG, intent);
                    // Concatenation turns the boolean into the text "true" or "false"; a missing
                    // extra reports "false".
                    String testResult = "" + intent.getBooleanExtra(IntentExtras.RETURN_VALUE, false);
                    WebViewManager.__sendToUnity("testResult", testResult);
                }
            });
            put(IntentActions.CLEAR_ALL_DONE, new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // Ends the clear-data window that stopped the router from killing an empty web
                    // view process.
                    _ExecutingClearData = false;
                    LogIntent(BROADCAST_RECEIVER_LOG, intent);
                }
            });
            put(IntentActions.ON_TOUCH_RELAY, new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // The class loader is set before reading, so the parcelable can be
                    // unmarshalled.
                    intent.setExtrasClassLoader(MotionEvent.class.getClassLoader());
                    LogIntent(BROADCAST_RECEIVER_LOG, intent);
                    MotionEvent e = intent.getParcelableExtra(IntentExtras.MOTION_EVENT);
                    if (_UnityPlayerActivity != null) {
                        // The event is handed to the Unity activity's own onTouchEvent, as if the
                        // touch had happened there.
                        _UnityPlayerActivity.onTouchEvent(e);
                    }
                }
            });
            put(IntentActions.ON_CONFIGURATION_CHANGED, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    intent.setExtrasClassLoader(Configuration.class.getClassLoader());
                    LogIntent(BROADCAST_RECEIVER_LOG, intent);
                    Configuration c = intent.getParcelableExtra(IntentExtras.CONFIGURATION);
                    if (_UnityPlayerActivity != null) {
                        _UnityPlayerActivity.onConfigurationChanged(c);
                    }
                }
            });
            put(IntentActions.SEND_TO_UNITY, new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    LogIntent(BROADCAST_RECEIVER_LOG, intent);
                    int webViewId = intent.getIntExtra(IntentExtras.WEB_VIEW_ID, -1);
                    String unityMethod = intent.getStringExtra(IntentExtras.UNITY_METHOD);
                    String unityMethodParameters = intent.getStringExtra(IntentExtras.UNITY_METHOD_PARAMETERS);

                    switch (unityMethod) {
                        // Only a URL fetch result updates local state: the reported URL is stored
                        // in the cached status so getUrl returns it. In every case the message is
                        // forwarded to Unity afterwards.
                        case "OnFetchWebViewURLResult":
                            WebViewStatus status = getStatus(webViewId);
                            if (status == null) {
                                break;
                            }
                            status.Url = unityMethodParameters;
                            _WebViewStatuses.put(webViewId, status);
                            break;
                    }

                    sendToUnity(webViewId, unityMethod, unityMethodParameters);
                }
            });
            put(IntentActions.UPDATE_STATUS, new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // The parcelled status from the web view side replaces the cached one for that
                    // id wholesale. If the extra is missing, the entry is removed, because
                    // updateWebViewStatus treats null as removal.
                    intent.setExtrasClassLoader(WebViewStatus.class.getClassLoader());
                    LogIntent(BROADCAST_RECEIVER_LOG, intent);
                    int webViewId = intent.getIntExtra(IntentExtras.WEB_VIEW_ID, -1);
                    WebViewStatus status = intent.getParcelableExtra(IntentExtras.WEB_VIEW_STATUS);
                    updateWebViewStatus(webViewId, status);
                }
            });
            put(IntentActions.BACK_PRESSED_RELAY, new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    LogIntent(BROADCAST_RECEIVER_LOG, intent);
                    if (_UnityPlayerActivity != null) {
                        // A down and up pair of back key events is posted to the Unity UI thread,
                        // so Unity sees an ordinary back press.
                        _UnityPlayerActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                _UnityPlayerActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                                _UnityPlayerActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                            }
                        });
                    }
                }
            });
            put(IntentActions.CLOSE_ALL, new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    LogIntent(BROADCAST_RECEIVER_LOG, intent);

                    // Suppresses the transition animation of the activity switch.
                    _UnityPlayerActivity.overridePendingTransition(0, 0);

                    boolean statusUpdated = false;
                    int webViewActivityPid = intent.getIntExtra(IntentExtras.ACTIVITY_PID, 0);

                    // A pid of 0 means the extra was missing, so no process is killed.
                    if (webViewActivityPid > 0) {
                        // Kill the process outside of the synchronized block.
                        try {
                            android.os.Process.killProcess(webViewActivityPid);
                        } catch (Throwable e) {
                            new StringBuilder().append("kill pid ").append(webViewActivityPid);
                        }
                    }

                    synchronized (UnityWebViewActivityProxy.this) {
                        // Acts only when the reported pid is the one currently recorded. A late
                        // close from an earlier process therefore cannot reset the state of a
                        // newer activity.
                        if (_WebViewActivityPID != 0 && _WebViewActivityPID == webViewActivityPid) {
                            statusUpdated = true;
                            clearWebViewStatuses();
                            _WebViewActivityStatus = WebViewActivityStatus.None;
                            if (_DebugLog) {
                                new StringBuilder().append("close_all setting status to ").append(_WebViewActivityStatus);
                            }
                            _WebViewActivityPID = 0;
                        }
                    }

                    // These follow-up steps run outside the lock: restore pause/resume handling,
                    // optionally tell Unity ForceCloseAll, then schedule the return to None.
                    if (statusUpdated) {
                        setUseStartStopInsteadOfPauseResume(false);
                        boolean force = intent.getBooleanExtra(IntentExtras.FORCE, false);
                        if (force) {
                            WebViewManager.__sendToUnity("ForceCloseAll", "");
                        }
                        _onWebViewActivityFinish();

                    }

                }
            });
        }
    };
    /**
     * Parses the JSON metadata given to open into WebViewParameters.
     */
    private final Gson gson = new Gson();


    /**
     * Status per web view id, guarded by locking the map itself. While the activity is Present, an
     * empty map after a command leads the router to kill the web view process.
     */
    private volatile HashMap<Integer, WebViewStatus> _WebViewStatuses = new HashMap<>();
    /**
     * Lifecycle of the web view activity. A launch moves None to Starting, READY moves it to
     * Present, and the last web view closing moves it to Finishing. It returns to None 200 ms
     * after a finish, or directly when a matching CLOSE_ALL broadcast arrives.
     */
    private volatile WebViewActivityStatus _WebViewActivityStatus = WebViewActivityStatus.None;
    /**
     * Pid of the web view process; 0 means none is known.
     */
    private volatile int _WebViewActivityPID = 0;

    /**
     * Invocations that arrive while Starting or Finishing. They are replayed first in, first out
     * on READY or after a finish.
     */
    private LinkedList<UnityWebViewActivityInvoke> _invokesToWebViewActivity = new LinkedList<>();



    /**
     * While true, the Present branch keeps the web view process alive even with no web views, so a
     * test can run without any open view.
     */
    private volatile boolean _ExecutingTest = false;

    /**
     * Locks both this and the map, matching the lock order of getStatus and updateWebViewStatus.
     */
    private synchronized void clearWebViewStatuses()
    {
        synchronized (_WebViewStatuses) { // No nested methods dependancy
            _WebViewStatuses.clear();
        }
    }

    /**
     * Incremented before use, so the first id is 1 and issued ids do not collide with -1, which
     * the proxy uses when a command concerns no particular web view.
     */
    private volatile int _NextWebViewId = 0;
    private synchronized int NewWebViewId() {
        ++_NextWebViewId;
        return _NextWebViewId;
    }

    /**
     * Like _ExecutingTest, this stops the process from being torn down while a clear-all request
     * is outstanding.
     */
    private boolean _ExecutingClearData = false;



    /**
     * Private; instances come only from I().
     */
    private UnityWebViewActivityProxy()
    {
    }

    /**
     * Synchronized on the class so that concurrent first calls cannot create two instances.
     */
    public synchronized static UnityWebViewActivityProxy I()
    {
        if (instance == null) {
            instance = new UnityWebViewActivityProxy();
        }
        return instance;
    }

    public static void SetDebugLog(boolean debugLog)
    {
        _DebugLog = debugLog;
    }

    @Override
    public boolean ignoreUnityPlayerActivityWindowFocusChanged()
    {
        // Focus changes of the Unity window are reported as ignorable while the web view activity
        // is Starting or Present, the states in which it is launched over the Unity activity.
        switch (_WebViewActivityStatus) {
            case Starting:
            case Present:
                return true;
            case None:
            case Finishing:
            default:
                return false;
        }
    }

    @Override
    public void onUnityPlayerActivityStart(Activity activity) {

    }

    @Override
    public void onUnityPlayerActivityStop(Activity activity) {

    }

    @Override
    public void onUnityPlayerActivityPause(Activity activity) {

    }

    @Override
    public void onUnityPlayerActivityResume(Activity activity) {

    }

    @Override
    public void onUnityPlayerActivityDestroy(Activity activity) {
        // Destroying the Unity activity also tears down the proxy and its receivers.
        destroy();
    }

    /**
     * Receivers are registered only when an activity is given. They are registered not exported
     * (before Android 13 through the app's own signature permission), so only broadcasts from this
     * app reach them.
     */
    @Override
    public void init(Activity unityPlayerActivity) {
        // Stored even when null, which leaves the proxy inert: open returns -1 and the router
        // drops every invocation.
        _UnityPlayerActivity = unityPlayerActivity;
        if (unityPlayerActivity != null) {
            for (String s : _WebViewToUnityBroadcastReceivers.keySet()) {
                ContextCompat.registerReceiver(_UnityPlayerActivity, _WebViewToUnityBroadcastReceivers.get(s), new IntentFilter(s), ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        }
    }

    @Override
    public void destroy() {
        // closeAll must run before the activity field is cleared, because the router returns early
        // without an activity.
        if (_UnityPlayerActivity != null) {
            for (String s : _WebViewToUnityBroadcastReceivers.keySet()) {
                _UnityPlayerActivity.unregisterReceiver(_WebViewToUnityBroadcastReceivers.get(s));
            }
            closeAll();
            _UnityPlayerActivity = null;
            _UnityMessenger = null;
        }
    }

    @Override
    public void setUnityMessenger(IUnityMessenger unityMessenger) {
        // Used by sendToUnity; while it is null, messages to Unity are dropped.
        _UnityMessenger = unityMessenger;
    }


    /**
     * Returns the new web view id, or -1 without an activity. The status is cached right away when
     * this launches the activity, or when the router handles it in Present. While the invocation
     * is queued, getStatus returns null for the id.
     */
    @Override
    public int open(
            String url,
            float x,
            float y,
            float w,
            float h,
            String jsonMeta) {
        if (_UnityPlayerActivity == null) {
            return -1;
        }

        int webViewId = NewWebViewId();
        WebViewStatus status = new WebViewStatus();
        status.Url = url;
        status.Opening = true;

        WebViewParameters webViewParameters;
        // A null or empty JSON string falls back to default parameters.
        if (jsonMeta != null && jsonMeta.length() > 0) {
         webViewParameters = gson.fromJson(jsonMeta, WebViewParameters.class);
        } else {
            webViewParameters = new WebViewParameters();
        }

        status.ExtraLog = webViewParameters.ExtraLog;
        status.UnitySendMessageGameObjectName = webViewParameters.UnitySendMessageGameObjectName;

        // DeferredDisplay is recorded twice: once as the requested option and once as the current
        // deferring state.
        if (webViewParameters.DeferredDisplay) {
            status.DeferredDisplay = true;
            status.DeferringDisplay = true;
        }

        WebViewActivityParameters webViewActivityParameters = new WebViewActivityParameters(webViewId);
        webViewActivityParameters.id = webViewId;
        webViewActivityParameters.url = url;
        webViewActivityParameters.x = x;
        webViewActivityParameters.y = y;
        webViewActivityParameters.w = w;
        webViewActivityParameters.h = h;

        webViewActivityParameters.script_handler_name = WebViewManager.getNameInJavaScript();
        webViewActivityParameters.merge(webViewParameters);

        Bundle bundle = new Bundle();
        bundle.putParcelable(IntentExtras.WEB_VIEW_PARAMETERS, webViewActivityParameters);

        // Launch is true, so an open is the one command that can start the web view activity from
        // None.
        UnityWebViewActivityInvoke invoke = new UnityWebViewActivityInvoke(webViewId, IntentActions.OPEN, bundle, true);
        invoke.Status = status;
        _sendIntentToWebViewActivity(invoke);

        return webViewId;
    }

    @Override
    public void move(int webViewId, float x, float y, float width, float height) {

    }

    @Override
    public void close(int webViewId) {
        // Goes through the router. In Present it removes the cached status. If that was the last
        // web view, the process is killed instead of the CLOSE being broadcast; for example,
        // closing id 1 when it is the only web view moves the state to Finishing.
        _sendIntentToWebView(IntentActions.CLOSE, webViewId);
    }

    @Override
    public void closeAll() {
        // Non-launching with id -1. In None it does nothing. In Present it clears every cached
        // status, so the process is normally killed rather than sent the broadcast.
        _sendIntentToWebViewActivity(new UnityWebViewActivityInvoke(-1, IntentActions.CLOSE_ALL, null, false));
    }

    @Override
    public void hide(int webViewId) {
        // The local flag is updated before sending, so isShowing answers from it at once, whatever
        // the web view side has done.
        WebViewStatus status = getStatus(webViewId);
        if (status != null) {
            status.Hiding = true;
            updateWebViewStatus(webViewId, status);
        }
        _sendIntentToWebView(IntentActions.HIDE, webViewId);
    }

    @Override
    public void show(int webViewId) {
        WebViewStatus status = getStatus(webViewId);
        if (status != null) {
            status.Hiding = false;
            updateWebViewStatus(webViewId, status);
        }
        _sendIntentToWebView(IntentActions.SHOW, webViewId);
    }

    @Override
    public boolean isShowing(int webViewId) {
        // Unknown ids report not showing.
        WebViewStatus status = getStatus(webViewId);
        if (status != null) {
            return !status.Hiding;
        } else {
            return false;
        }
    }

    @Override
    public void test() {
        // The flag is set before sending so the router does not treat the empty status map as a
        // reason to kill the process. The TEST_RESULT receiver clears it.
        _ExecutingTest = true;
        _sendIntentToWebViewActivity(new UnityWebViewActivityInvoke(-1, IntentActions.TEST, null, true));
    }

    @Override
    public void canGoBackward(int webViewId) {
        _sendIntentToWebView(IntentActions.CAN_GO_BACKWARD, webViewId);
    }

    @Override
    public void canGoForward(int webViewId) {
        _sendIntentToWebView(IntentActions.CAN_GO_FORWARD, webViewId);
    }

    @Override
    public void goBackward(int webViewId) {
        _sendIntentToWebView(IntentActions.GO_BACKWARD, webViewId);
    }

    @Override
    public void goForward(int webViewId) {
        _sendIntentToWebView(IntentActions.GO_FORWARD, webViewId);
    }

    @Override
    public void reload(int webViewId) {
        _sendIntentToWebView(IntentActions.RELOAD, webViewId);
    }

    @Override
    public boolean captureScreenshot(int webViewId, String fileName) {
        // A null or empty file name returns false without sending. True means only that the
        // request went to the router; it does not mean a file was written.
        if (fileName == null || fileName.length() == 0) {
            return false;
        }


        Bundle bundle = new Bundle();
        bundle.putInt(IntentExtras.WEB_VIEW_ID, webViewId);
        bundle.putString(IntentExtras.FILE_NAME, fileName);

        UnityWebViewActivityInvoke invoke = new UnityWebViewActivityInvoke(webViewId, IntentActions.CAPTURE_SCREENSHOT, bundle, false);
        _sendIntentToWebViewActivity(invoke);

        return true;
    }

    @Override
    public void fetchWebViewUrl(int webViewId) {
        _sendIntentToWebView(IntentActions.FETCH_WEBVIEW_URL, webViewId);
    }

    @Override
    public void getUserAgentString(int webViewId) {
        _sendIntentToWebView(IntentActions.GET_USER_AGENT_STRING, webViewId);
    }

    @Override
    public void setUserAgentString(int webViewId, String useragent) {
        Bundle bundle = new Bundle();
        bundle.putInt(IntentExtras.WEB_VIEW_ID, webViewId);
        bundle.putString(IntentExtras.USER_AGENT_STRING, useragent);

        // Non-launching, so it is dropped unless the web view activity is Starting, Present or
        // Finishing.
        UnityWebViewActivityInvoke invoke = new UnityWebViewActivityInvoke(webViewId, IntentActions.SET_USER_AGENT_STRING, bundle, false);
        _sendIntentToWebViewActivity(invoke);
    }

    @Override
    public void clearData() {
        // Launching, so it can start the web view activity with no web view open. The flag keeps
        // the process alive until CLEAR_ALL_DONE arrives.
        _ExecutingClearData = true;
        _sendIntentToWebViewActivity(new UnityWebViewActivityInvoke(-1, IntentActions.CLEAR_ALL, null, true));
    }

    @Override
    public void webStorage_DeleteAllData() {
    }

    @Override
    public boolean canClearCache() {
        // Cache and cookie clearing are reported as unavailable through this proxy.
        return false;
    }

    @Override
    public void clearCache() {

    }

    @Override
    public boolean canClearCookies() {
        return false;
    }

    @Override
    public void clearCookies() {

    }

    @Override
    public void runJavaScript(int webViewId, String script, String callbackName, String callbackId) {
        // The script and its callback name and id travel as one parcelable to the web view side.
        JavaScriptInvoke javaScriptInvoke = new JavaScriptInvoke();
        javaScriptInvoke.webViewId = webViewId;
        javaScriptInvoke.code = script;
        javaScriptInvoke.callback = callbackName;
        javaScriptInvoke.id = callbackId;

        Bundle bundle = new Bundle();
        bundle.putParcelable(IntentExtras.JAVASCRIPT_INVOKE, javaScriptInvoke);

        UnityWebViewActivityInvoke invoke = new UnityWebViewActivityInvoke(webViewId, IntentActions.RUN_JAVASCRIPT, bundle, false);
        _sendIntentToWebViewActivity(invoke);
    }

    @Override
    public boolean isLoading(int webViewId) {
        WebViewStatus status = getStatus(webViewId);
        if (status != null) {
            return status.IsLoading;
        }
        return false;
    }

    @Override
    public double getLoadingProgress(int webViewId) {
        WebViewStatus status = getStatus(webViewId);
        if (status != null) {
            return status.LoadingProgress;
        }
        // -1 for an unknown id sets it apart from any real progress value.
        return -1;
    }

    @Override
    public String getUrl(int webViewId) {
        WebViewStatus status = getStatus(webViewId);
        if (status != null) {
            return status.Url;
        }
        // An unknown id yields an empty URL rather than null.
        return "";
    }

    @Override
    public synchronized WebViewStatus getStatus(int webViewId) {
        synchronized (_WebViewStatuses) { // No nested methods dependancy
            return _WebViewStatuses.get(webViewId);
        }
    }

    @Override
    public void sendToUnity(int webViewId, String method, String message)
    {
        WebViewStatus status = getStatus(webViewId);
        if (status == null) {
            return;
        }
        String unitySendMessageGameObjectName = status.UnitySendMessageGameObjectName;
        if (unitySendMessageGameObjectName == null || unitySendMessageGameObjectName.length() == 0) {
            return;
        }
        // Read once into a local so that destroy clearing the field cannot null it between the
        // check and the call.
        IUnityMessenger messenger = _UnityMessenger;
        if (messenger == null) {
            return;
        }
        messenger.Send(status.UnitySendMessageGameObjectName, method, message);
    }

    @Override
    public void Log(int webViewId, String message)
    {
        // All log text reaches Unity as the OnWebViewMessage_Android method on the web view's
        // target game object.
        sendToUnity(webViewId, "OnWebViewMessage_Android", message);
    }

    @Override
    public void LogExtra(int webViewId, String message)
    {
        WebViewStatus status = getStatus(webViewId);
        if (status == null) {
            return;
        }
        // Extra logging is enabled per web view through the ExtraLog option given to open.
        if (!status.ExtraLog) {
            return;
        }
        Log(webViewId, message);
    }

    @Override
    public void Log(int webViewId, String message, Throwable error)
    {
        // The message is formatted as "message: ExceptionClassName: exception message".
        sendToUnity(webViewId, "OnWebViewMessage_Android", message + ": " + error.getClass().getName() + ": " + error.getMessage());
    }

    @Override
    public void LogExtra(int webViewId, String message, Throwable error)
    {
        WebViewStatus status = getStatus(webViewId);
        if (status == null) {
            return;
        }
        if (!status.ExtraLog) {
            return;
        }
        Log(webViewId, message, error);
    }

    private static void LogIntent(String tag, Intent intent)
    {
        if (_DebugLog) {
            String.format("%s: action %s", tag, intent.getAction());
            android.os.Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    String.format("%s: %s %s", tag, key, extras.get(key));
                }
            }
        }
    }

    private static void LogInvoke(String tag, UnityWebViewActivityInvoke invoke)
    {
        if (_DebugLog) {
            String.format("%s: action %s, launch %b", tag, invoke.Action, invoke.Launch);
            android.os.Bundle extras = invoke.Extras;
            if (extras != null) {
                for (String key : extras.keySet()) {
                    String.format("%s: %s %s", tag, key, extras.get(key));
                }
            }
        }
    }

    private void LogWebViewStatuses(String tag)
    {
        if (_DebugLog) {
            synchronized (_WebViewStatuses) {
                for (Integer key : _WebViewStatuses.keySet()) {
                    String.format("%s: web view id %s, status %s", tag, key, _WebViewStatuses.get(key) != null ? _WebViewStatuses.get(key).Url : "null");
                }
            }
        }
    }

    /**
     * Routes every invocation according to the current lifecycle state, under the instance lock so
     * the state cannot change partway through.
     */
    private void _sendIntentToWebViewActivity(final UnityWebViewActivityInvoke invoke)
    {
        if (_UnityPlayerActivity == null || invoke == null) {
            return;
        }

        synchronized (this) {
            if (_DebugLog) {
                new StringBuilder().append("_sendIntentToWebViewActivity: status: ").append(_WebViewActivityStatus);
            }
            switch (_WebViewActivityStatus) {
                case None:
                    // In None, non-launching invocations are dropped.
                    if (invoke.Launch) {
                        switch (invoke.Action) {
                            case IntentActions.OPEN:
                                // An open caches its status before the launch, so the id is known
                                // while the activity starts.
                                updateWebViewStatus(invoke.WebViewId, invoke.Status);
                                break;
                            default:
                                break;
                        }
                        // Explicit intent to the web view activity in this package. Its action and
                        // extras carry the first command, so that command needs no separate
                        // broadcast.
                        Intent intent = new Intent(_UnityPlayerActivity, UnityWebViewActivity.class);
                        intent.setPackage(_UnityPlayerActivity.getPackageName());
                        intent.setAction(invoke.Action);
                        intent.putExtra(IntentExtras.DEBUG_LOG, _DebugLog);
                        intent.putExtra(IntentExtras.WEB_CONTENT_DEBUGGING, WebContentDebugging);
                        if (invoke.Extras != null) {
                            intent.putExtras(invoke.Extras);
                        }

                        // Turned on while the web view activity may be up, and turned off again
                        // when it finishes or closes all.
                        setUseStartStopInsteadOfPauseResume(true);

                        // Set before startActivity, so anything that arrives before READY is
                        // queued instead of causing a second launch.
                        _WebViewActivityStatus = WebViewActivityStatus.Starting;
                        if (_DebugLog) {
                            new StringBuilder().append("launch setting status to ").append(_WebViewActivityStatus);
                        }

                        // Suppresses the launch animation. If the activity is already in the task,
                        // CLEAR_TOP brings it forward instead of stacking another one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        LogIntent("starting", intent);
                        _UnityPlayerActivity.startActivity(intent);

                        _UnityPlayerActivity.overridePendingTransition(0, 0);
                    }
                    break;

                case Starting:
                    synchronized (_invokesToWebViewActivity) {
                        LogInvoke("queued for starting", invoke);
                        _invokesToWebViewActivity.addLast(invoke);
                    }
                    break;

                case Present:
                    // The cached statuses are updated first, so the emptiness check below sees the
                    // effect of this command.
                    switch (invoke.Action) {
                        case IntentActions.CLOSE_ALL:
                            clearWebViewStatuses();
                            break;

                        case IntentActions.CLOSE:
                            updateWebViewStatus(invoke.WebViewId, null);
                            break;

                        case IntentActions.OPEN:
                            updateWebViewStatus(invoke.WebViewId, invoke.Status);
                            break;
                    }
                    // If no web view remains and no test or clear-data request is outstanding, the
                    // process is torn down and this invocation is not broadcast. If no pid is
                    // known yet, the invocation is simply dropped.
                    if (_WebViewStatuses.isEmpty() && !_ExecutingTest && !_ExecutingClearData) {
                        if (_WebViewActivityPID != 0) {
                            if (_DebugLog) {
                                new StringBuilder().append("empty killing process: ").append(_WebViewActivityPID);
                            }
                            android.os.Process.killProcess(_WebViewActivityPID);
                            _WebViewActivityPID = 0;
                            // Finishing makes later invocations queue until
                            // _onWebViewActivityFinish moves the state back to None.
                            _WebViewActivityStatus = WebViewActivityStatus.Finishing;
                            setUseStartStopInsteadOfPauseResume(false);
                            _onWebViewActivityFinish();
                        }
                    }
                    else {
                        switch (invoke.Action) {
                            case IntentActions.CLOSE_ALL:
                            case IntentActions.CLOSE:
                            case IntentActions.OPEN:
                            case IntentActions.TEST:
                            case IntentActions.CLEAR_ALL:
                                LogWebViewStatuses("broadcasting to present");
                                break;
                        }

                        // Implicit broadcast restricted to this package. It carries the debug
                        // flags and the recorded pid of the web view process along with the
                        // invocation's extras.
                        Intent intent = new Intent(invoke.Action);
                        intent.setPackage(_UnityPlayerActivity.getApplicationContext().getPackageName());
                        intent.putExtra(IntentExtras.DEBUG_LOG, _DebugLog);
                        intent.putExtra(IntentExtras.WEB_CONTENT_DEBUGGING, WebContentDebugging);
                        intent.putExtra(IntentExtras.ACTIVITY_PID, _WebViewActivityPID);
                        if (invoke.Extras != null) {
                            intent.putExtras(invoke.Extras);
                        }
                        LogIntent("broadcasting", intent);
                        _UnityPlayerActivity.sendBroadcast(intent);
                    }
                    break;

                case Finishing:
                    // Queued commands are replayed once the 200 ms delay after a finish has
                    // passed.
                    synchronized (_invokesToWebViewActivity) {
                        LogInvoke("queued for finishing", invoke);
                        _invokesToWebViewActivity.addLast(invoke);
                    }
                    break;
            }
        }
    }

    /**
     * Builds a bundle holding only the web view id and marks the invocation non-launching, so
     * these commands never start the activity.
     */
    private synchronized void _sendIntentToWebView(String action, int webViewId)
    {
        Bundle bundle = new Bundle();
        bundle.putInt(IntentExtras.WEB_VIEW_ID, webViewId);

        UnityWebViewActivityInvoke invoke = new UnityWebViewActivityInvoke(webViewId, action, bundle, false);
        _sendIntentToWebViewActivity(invoke);
    }

    /**
     * The method is looked up by name on the Unity activity's runtime class with getMethod, which
     * finds only public methods. If it is absent, the stack trace is printed and execution
     * continues.
     */
    public void setUseStartStopInsteadOfPauseResume(boolean value)
    {
        if (_UnityPlayerActivity == null) {
            return;
        }
        // Call method if it presents
        try
        {
            Class c = _UnityPlayerActivity.getClass();
            Method m = c.getMethod("setUseStartStopInsteadOfPauseResume", boolean.class);
            m.invoke(_UnityPlayerActivity, value);
            new StringBuilder().append("setUseStartStopInsteadOfPauseResume ").append(value);
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Created lazily on the main looper, so posted tasks run on the main thread.
     */
    private static synchronized Handler getMainLooperHandler() {
        if (_MainLooperHandler == null) {
            _MainLooperHandler = new Handler(Looper.getMainLooper());
        }
        return _MainLooperHandler;
    }

    /**
     * Clears the pid now and moves to None 200 ms later on the main thread, then replays queued
     * invocations. Replay stops as soon as one leaves None. For example, a queue of [OPEN 3, HIDE
     * 3] launches on OPEN 3 and moves to Starting; HIDE 3 stays queued until READY arrives.
     */
    private void _onWebViewActivityFinish()
    {
        if (_UnityPlayerActivity == null) {
            return;
        }
        synchronized (this) {
            _WebViewActivityPID = 0;
            getMainLooperHandler().postDelayed(
            new Runnable()
            {
                @Override
                public void run() {
                _WebViewActivityStatus = WebViewActivityStatus.None;
                // Handle pending intent if any
                synchronized (_invokesToWebViewActivity) {
                    while (!_invokesToWebViewActivity.isEmpty() && _WebViewActivityStatus == WebViewActivityStatus.None) {
                        UnityWebViewActivityInvoke invoke = _invokesToWebViewActivity.pollFirst();
                        LogInvoke("processing finishing queue", invoke);
                        _sendIntentToWebViewActivity(invoke);
                    }
                }
                }
            }, 200);
        }
    }

    /**
     * A null status removes the id; otherwise the entry is added or replaced.
     */
    private synchronized void updateWebViewStatus(int webViewId, WebViewStatus status)
    {
        synchronized (_WebViewStatuses) {
            if (status == null) {
                if (_WebViewStatuses.containsKey(webViewId)) {
                    _WebViewStatuses.remove(webViewId);
                }
            } else {
                _WebViewStatuses.put(webViewId, status);
            }
        }
    }

    /**
     * Adopts the pid only when none is recorded, moves to Present and drains the queue. If a
     * queued command changes the state, draining stops. For example, with [CLOSE 1, OPEN 2] queued
     * and only id 1 open, CLOSE 1 empties the map and moves to Finishing, and OPEN 2 is replayed
     * after the finish, which starts a fresh launch.
     */
    private void _onWebViewActivityReady(int webViewActivityPid)
    {
        if (_UnityPlayerActivity == null) {
            return;
        }
        synchronized (this) {
            if (_WebViewActivityPID == 0) {
                _WebViewActivityPID = webViewActivityPid;
            }
            _WebViewActivityStatus = WebViewActivityStatus.Present;
            if (_DebugLog) {
                new StringBuilder().append("ready setting status to ").append(_WebViewActivityStatus);
            }

            // Handle pending intent
            synchronized (_invokesToWebViewActivity) {
                while (!_invokesToWebViewActivity.isEmpty() && _WebViewActivityStatus == WebViewActivityStatus.Present) {
                    UnityWebViewActivityInvoke invoke = _invokesToWebViewActivity.pollFirst();
                    LogInvoke("processing starting queue", invoke);
                    _sendIntentToWebViewActivity(invoke);
                }
            }
        }
    }

    private enum WebViewActivityStatus
    {
        None,
        Starting,
        Present,
        Finishing,
    }

    /**
     * One command for the web view side. Launch decides whether it may start the activity from
     * None; Status is set only for open.
     */
    private class UnityWebViewActivityInvoke {
        public UnityWebViewActivityInvoke(int webViewId, String action, Bundle extras, boolean launch)
        {
            WebViewId = webViewId;
            Action = action;
            Extras = extras;
            Launch = launch;
        }

        public int WebViewId;
        public String Action;
        public Bundle Extras;
        public boolean Launch;
        public WebViewStatus Status;
    };

    /**
     * Action names used for the launch intent, for broadcasts to the web view side and for the
     * filters of the receivers here, so both directions share one namespace.
     */
    public class IntentActions {
        public static final String CLOSE_ALL = "close_all";
        public static final String CLOSE = "close";
        public static final String SEND_TO_UNITY = "send_to_unity";
        public static final String HIDE = "hide";
        public static final String SHOW = "show";
        public static final String OPEN = "open";
        public static final String TEST = "test";
        public static final String CAN_GO_BACKWARD = "can_go_backward";
        public static final String CAN_GO_FORWARD = "can_go_forward";
        public static final String GO_BACKWARD = "go_backward";
        public static final String GO_FORWARD = "go_forward";
        public static final String RELOAD = "reload";
        public static final String CAPTURE_SCREENSHOT = "capture_screenshot";
        public static final String FETCH_WEBVIEW_URL = "fetch_webview_url";
        public static final String GET_USER_AGENT_STRING = "get_ua";
        public static final String SET_USER_AGENT_STRING = "set_ua";
        public static final String CLEAR_ALL = "clear_all";
        public static final String RUN_JAVASCRIPT = "run_javascript";
        public static final String UPDATE_STATUS = "update_status";
        public static final String BACK_PRESSED_RELAY = "back_pressed";
        public static final String READY = "ready";
        public static final String TEST_RESULT = "test_result";
        public static final String CLEAR_ALL_DONE = "clear_all_done";
        public static final String PING_REQ = "ping_req";
        public static final String PING_RESP = "ping_resp";
        public static final String ON_TOUCH_RELAY = "on_touch";
        public static final String ON_CONFIGURATION_CHANGED = "on_configuration_changed";
    }

    /**
     * Extra keys shared by both sides of the intent exchange.
     */
    public class IntentExtras {
        public static final String ACTIVITY_PID = "activity_pid";
        public static final String WEB_VIEW_STATUS = "web_view_status";
        public static final String WEB_VIEW_ID = "web_view_id";
        public static final String WEB_VIEW_PARAMETERS = "web_view_parameters";
        public static final String DEBUG_LOG = "debug_log";
        public static final String WEB_CONTENT_DEBUGGING = "content_debugging";
        public static final String JAVASCRIPT_INVOKE = "javascript_invoke";
        public static final String FILE_NAME = "file_name";
        public static final String UNITY_METHOD = "unity_method";
        public static final String UNITY_METHOD_PARAMETERS = "unity_method_parameters";
        public static final String USER_AGENT_STRING = "ua";
        public static final String RETURN_VALUE = "return_value";
        public static final String FORCE = "force";
        public static final String MOTION_EVENT = "motion_event";
        public static final String CONFIGURATION = "configuration";
    }
}
