/*
 * Hosts any number of WebViews, each keyed by an integer id, as children of this activity's root
 * frame, and drives them entirely through broadcast intents exchanged with the Unity side. Intents
 * arrive from the launch intent, onNewIntent and a broadcast receiver, and all go through
 * processIntent. It queues them until a post from onCreate sets canHandleIntent, then dispatches
 * each one by action to an IntentExecutor, and any Intent the executor returns is broadcast back
 * with this process id attached. The two maps share ids: _WebViews holds the views and
 * _WebViewStatuses holds per-view state, which setStatus mirrors to Unity as update_status. Layout
 * is recomputed from fractional x/y/w/h against the root's measured size and system-bar insets
 * whenever resume, focus, insets or configuration change.
 */
package com.ixtefen.unity.webview;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import webcompat.FeatureSupport;
import webcompat.ForceDarkSettings;

public class UnityWebViewActivity extends Activity {
    private static final String LOG_TAG = "UWVActivity";

    /**
     * Static, so the value set from the "debug_log" extra in processIntent holds for every
     * instance in this process; it gates LogIntent and the diagnostic string building in the
     * lifecycle methods.
     */
    private static boolean _DebugLog = false;
    /**
     * Read by _open and passed to WebView.setWebContentsDebuggingEnabled just before each new
     * WebView is built, so a "content_debugging" extra takes effect on the next open.
     */
    private static boolean _WebContentDebugging = false;
    /**
     * Set by _finish and reset in onCreate; onDestroy sends close_all with force = !_UserFinish,
     * so a finish that did not go through _finish is reported as forced.
     */
    private static boolean _UserFinish;
    /**
     * Set in processIntent when an intent carries a different process id; onDestroy then skips its
     * close_all broadcast.
     */
    private static boolean _Suicide;
    private static final String EXECUTE_INTENT_LOG = "execute intent";
    /**
     * Flag set computed below API 30 in setSystemUiVisibility and reapplied from the visibility
     * listener and onWindowFocusChanged, so it is kept static between those calls.
     */
    private static int SYSTEM_UI_VISIBILITY;
    /**
     * Maps a Unity-assigned id to its WebView; _open adds entries, while _close and _closeAll
     * remove them, and processIntent finishes the activity once this map is empty after a
     * dispatch.
     */
    private HashMap<Integer, WebView> _WebViews = new HashMap<>();
    /**
     * Status per id; setStatus and getStatus lock on this map, and _close stores null rather than
     * removing the key, so readers of the values must skip nulls.
     */
    private volatile HashMap<Integer, WebViewStatus> _WebViewStatuses = new HashMap<>();
    private Gson gson = new Gson();
    /**
     * System-bar insets captured on API 30+ by the insets listener while the keyboard is hidden;
     * touch coordinates and layout areas are both offset by them, and null means no adjustment.
     */
    private Insets _SystemBarsWindowInsets = null;
    /**
     * Stays false until the runnable posted in onCreate runs; before that processIntent only
     * appends to queuedIntents.
     */
    private volatile boolean canHandleIntent = false;
    /**
     * FIFO of pending intents, drained front to back so commands run in arrival order.
     */
    private volatile LinkedList<Intent> queuedIntents = new LinkedList<>();
    /**
     * Cleared by ping and set by the ping_resp executor; the check ping schedules one second later
     * finishes the activity if it is still false.
     */
    private boolean _PingEcho = false;

    /**
     * Forwards every touch on the root frame to Unity as an on_touch broadcast that carries the
     * MotionEvent itself.
     */
    public View.OnTouchListener FrameLayoutTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            Intent intent = _intentToUnityActivity("on_touch");

            // On API 30+ the point is shifted by the left/top insets so that it is relative to the
            // area inside the system bars; for example, with a left inset of 80, a touch at x 500
            // is sent as 420.
            if (Build.VERSION.SDK_INT >= 30) {
                if (_SystemBarsWindowInsets != null) {
                    float touchedX = event.getX() - _SystemBarsWindowInsets.left;
                    float touchedY = event.getY() - _SystemBarsWindowInsets.top;
                    // The event is modified in place before it is put into the intent, so the
                    // adjusted location is what gets parceled.
                    event.setLocation(touchedX, touchedY);
                }
            }

            intent.putExtra("motion_event", event);
            _sendToUnityActivity(intent);

            // Returning true consumes the gesture, so later events of the same gesture keep
            // arriving at this listener.
            return true;
        }
    };

    /**
     * Drops null intents and intents without an action, then moves work to the UI thread, because
     * executors create, lay out and destroy views.
     */
    private final BroadcastReceiver _UnityToWebViewBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            LogIntent("recv by WebViewActivity", intent);
            if (intent == null) return;
            if (intent.getAction() == null) return;

            UnityWebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    processIntent(intent);
                }
            });
        }
    };

    /**
     * One executor per action string; whatever Intent onIntent returns is broadcast by
     * processIntent through _sendToUnityActivity, and a null return means no reply.
     */
    private abstract class IntentExecutor
    {
        public abstract Intent onIntent(Intent intent);
    }

    /**
     * Keyed by action; its keys are the same eighteen actions that onCreate adds to the receiver's
     * IntentFilter, so an action missing from either place never reaches an executor.
     */
    private final HashMap<String, IntentExecutor> _UnityToWebViewIntentExecutors = new HashMap<String, IntentExecutor>()
    {{

        // App Life Cycle

        put("ping_resp", new IntentExecutor() {
            @Override
            public Intent onIntent(Intent intent) {
                LogIntent(EXECUTE_INTENT_LOG, intent);
                // Marks the reply so the delayed check scheduled by ping does not finish the
                // activity.
                _PingEcho = true;
                return null;
            }
        });

        put("test", new IntentExecutor() {
            @Override
            public Intent onIntent(Intent intent) {
                LogIntent(EXECUTE_INTENT_LOG, intent);
                // Reports whether CookieManager can be obtained; any Throwable leaves the value
                // false, and the answer goes back as test_result with a boolean return_value.
                boolean result_value = false;
                try {
                    CookieManager.getInstance();
                    result_value = true;
                } catch (Throwable ex) {

                }
                Intent result = _intentToUnityActivity("test_result");
                result.putExtra("return_value", result_value);
                return result;
            }
        });

        // Clears cookies, WebView caches and web storage in three independent try blocks, so a
        // failure in one step does not skip the others.
        put("clear_all", new IntentExecutor() {
            @Override
            public Intent onIntent(Intent intent) {
                LogIntent(EXECUTE_INTENT_LOG, intent);

                try {
                    CookieManager cookieManager = CookieManager.getInstance();
                    // Null callbacks mean nobody waits for the removal results; flush then writes
                    // the cookie store out.
                    cookieManager.removeSessionCookies(null);
                    cookieManager.removeAllCookies(null);
                    cookieManager.flush();
                } catch (Throwable ex) {

                }

                try {
                    // A throwaway WebView is created only to reach the instance-level clear
                    // methods; WebView's cache is per application, so clearCache(true) affects
                    // every WebView in the app.
                    WebView tempWebView = new WebView(UnityWebViewActivity.this);
                    tempWebView.clearFormData();
                    tempWebView.clearHistory();
                    tempWebView.clearMatches();
                    tempWebView.clearCache(true);
                    tempWebView.destroy();
                } catch (Throwable ex) {

                }

                try {
                    WebStorage.getInstance().deleteAllData();
                } catch (Throwable ex) {

                }

                // The clear_all_done reply is sent whatever happened in the steps above.
                return _intentToUnityActivity("clear_all_done");
            }
        });

        put("close_all", new IntentExecutor() {
            @Override
            public Intent onIntent(Intent intent) {
                LogIntent(EXECUTE_INTENT_LOG, intent);
                // No reply is returned; because _WebViews is now empty, processIntent calls
                // _finish right after this dispatch.
                _closeAll();

                return null;
            }
        });

        put("open", new IntentExecutor() {
            @Override
            public Intent onIntent(Intent intent) {
                // The extras class loader must be set before reading the parcelable, or
                // WebViewActivityParameters cannot be unmarshalled.
                intent.setExtrasClassLoader(WebViewActivityParameters.class.getClassLoader());
                LogIntent(EXECUTE_INTENT_LOG, intent);
                WebViewActivityParameters parameters = intent.getParcelableExtra("web_view_parameters");
                // Without parameters nothing is opened and nothing is sent back.
                if (parameters == null) return null;

                _open(parameters);

                return null;
            }
        });

        put("close", new IntentExecutor() {
            @Override
            public Intent onIntent(Intent intent) {
                LogIntent(EXECUTE_INTENT_LOG, intent);
                // A missing id defaults to -1, and any negative id is ignored with no reply;
                // reload, show and hide follow the same rule.
                int id = intent.getIntExtra("web_view_id", -1);
                if (id < 0) return null;

                _close(id);

                return null;
            }
        });

        put("reload", new IntentExecutor() {
            @Override
            public Intent onIntent(Intent intent) {
                LogIntent(EXECUTE_INTENT_LOG, intent);
                int id = intent.getIntExtra("web_view_id", -1);
                if (id < 0) return null;

                _reload(id);

                return null;
            }
        });

        put("show", new IntentExecutor() {
            @Override
            public Intent onIntent(Intent intent) {
                LogIntent(EXECUTE_INTENT_LOG, intent);
                int id = intent.getIntExtra("web_view_id", -1);
                if (id < 0) return null;

                _show(id);

                return null;
            }
        });

        put("hide", new IntentExecutor() {
            @Override
            public Intent onIntent(Intent intent) {
                LogIntent(EXECUTE_INTENT_LOG, intent);
                int id = intent.getIntExtra("web_view_id", -1);
                if (id < 0) return null;

                _hide(id);

                return null;
            }
        });

        // Web Operation

        put("run_javascript", new IntentExecutor() {
            @Override
            public Intent onIntent(Intent intent) {
                // Same class-loader step as open, so that JavaScriptInvoke can be unmarshalled.
                intent.setExtrasClassLoader(JavaScriptInvoke.class.getClassLoader());
                LogIntent(EXECUTE_INTENT_LOG, intent);
                JavaScriptInvoke javascriptInvoke = intent.getParcelableExtra("javascript_invoke");
                if (javascriptInvoke == null) return null;

                // Returns an error intent at once if evaluation cannot start; on success it
                // returns null, and the result arrives later through the evaluation callback.
                return _runJavaScript(javascriptInvoke);
            }
        });

        put("can_go_backward", new IntentExecutor() {
            @Override
            public Intent onIntent(Intent intent) {
                LogIntent(EXECUTE_INTENT_LOG, intent);

                // Defaults to false and always replies with CanGoBackwardResult, including for a
                // negative or unknown id, in which case that id is echoed back.
                boolean result = false;
                int id = intent.getIntExtra("web_view_id", -1);

                if (id >= 0) {
                    WebView webView = getWebView(id);
                    if (webView != null) {
                        try {
                            result = webView.canGoBack();
                        } catch (Throwable ex) {
                            Log(id,"@canGoBackward()", ex);
                        }
                    }
                }

                // Concatenating with an empty string turns the boolean into "true" or "false" for
                // the string parameter.
                return _intentToUnity(id, "CanGoBackwardResult", result + "");
            }
        });

        put("can_go_forward", new IntentExecutor() {
            @Override
            public Intent onIntent(Intent intent) {
                LogIntent(EXECUTE_INTENT_LOG, intent);

                boolean result = false;
                int id = intent.getIntExtra("web_view_id", -1);

                if (id >= 0) {
                    WebView webView = getWebView(id);
                    if (webView != null) {
                        try {
                            result = webView.canGoForward();
                        } catch (Throwable ex) {
                            Log(id,"@canGoForward()", ex);
                        }
                    }
                }

                // Reply shape matches can_go_backward: CanGoForwardResult with "true" or "false",
                // defaulting to false.
                return _intentToUnity(id, "CanGoForwardResult", result + "");
            }
        });

        // Navigates without replying; an unknown id or a failure only produces a log message for a
        // known view.
        put("go_backward", new IntentExecutor() {
            @Override
            public Intent onIntent(Intent intent) {
                LogIntent(EXECUTE_INTENT_LOG, intent);
                int id = intent.getIntExtra("web_view_id", -1);

                if (id >= 0) {
                    WebView webView = getWebView(id);
                    if (webView != null) {
                        try {
                            webView.goBack();
                        } catch (Throwable ex) {
                            Log(id,"@goBackward()", ex);
                        }
                    }
                }

                return null;
            }
        });

        put("go_forward", new IntentExecutor() {
            @Override
            public Intent onIntent(Intent intent) {
                LogIntent(EXECUTE_INTENT_LOG, intent);
                int id = intent.getIntExtra("web_view_id", -1);

                if (id >= 0) {
                    WebView webView = getWebView(id);
                    if (webView != null) {
                        try {
                            webView.goForward();
                        } catch (Throwable ex) {
                            Log(id,"@goForward()", ex);
                        }
                    }
                }

                return null;
            }
        });

        put("capture_screenshot", new IntentExecutor() {
            @Override
            public Intent onIntent(Intent intent) {
                LogIntent(EXECUTE_INTENT_LOG, intent);

                // The id and file name are passed on unchecked; _captureScreenshot handles a
                // missing view and any error by replying with a failure.
                int id = intent.getIntExtra("web_view_id", -1);
                String filename = intent.getStringExtra("file_name");
                return _captureScreenshot(id, filename);
            }
        });

        put("get_ua", new IntentExecutor() {
            @Override
            public Intent onIntent(Intent intent) {
                LogIntent(EXECUTE_INTENT_LOG, intent);

                // Replies with an empty string when the view is missing, its settings are null or
                // reading fails.
                String result = "";
                int id = intent.getIntExtra("web_view_id", -1);

                if (id >= 0) {
                    WebView webView = getWebView(id);
                    if (webView != null) {
                        try {
                            if (webView.getSettings() != null) {
                                result = webView.getSettings().getUserAgentString();
                            }
                        } catch (Throwable ex) {
                            Log(id,"@getUserAgentString()", ex);
                        }
                    }
                }

                return _intentToUnity(id, "OnGetUserAgentString", result);
            }
        });

        put("set_ua", new IntentExecutor() {
            @Override
            public Intent onIntent(Intent intent) {
                LogIntent(EXECUTE_INTENT_LOG, intent);
                // The user agent is null when the extra is absent and is handed to
                // setUserAgentString as is; no reply is sent.
                String userAgent = intent.getStringExtra("ua");
                int id = intent.getIntExtra("web_view_id", -1);

                if (id >= 0) {
                    WebView webView = getWebView(id);
                    if (webView != null) {
                        try {
                            if (webView.getSettings() != null) {
                                webView.getSettings().setUserAgentString(userAgent);
                            }
                        } catch (Throwable ex) {
                            Log(id,"@setUserAgentString()", ex);
                        }
                    }
                }

                return null;
            }
        });

        put("fetch_webview_url", new IntentExecutor() {
            @Override
            public Intent onIntent(Intent intent) {
                LogIntent(EXECUTE_INTENT_LOG, intent);
                // Replies with the view's current URL, or an empty string when no view matches the
                // id.
                String result = "";
                int id = intent.getIntExtra("web_view_id", -1);

                if (id >= 0) {
                    WebView webView = getWebView(id);
                    if (webView != null) {
                        try {
                            result = webView.getUrl();
                            // Also stores the fetched URL in the status; this put goes straight to
                            // the map, so unlike setStatus it does not broadcast update_status.
                            WebViewStatus webViewStatus = getStatus(id);
                            if (webViewStatus != null) {
                                webViewStatus.Url = result;
                                _WebViewStatuses.put(id, webViewStatus);
                            }
                        } catch (Throwable ex) {
                            Log(id,"@fetchWebViewURL()", ex);
                        }
                    }
                }

                return _intentToUnity(id, "OnFetchWebViewURLResult", result);
            }
        });
    }};

    /**
     * Gives every live chrome client the back press; |= combines the results without
     * short-circuiting, so each client is called even after one has handled it.
     */
    private boolean processBackPressed() {
        boolean processed = false;
        if (_WebViewStatuses != null) {
            if (_WebViewStatuses.size() > 0) {
                Iterator<WebViewStatus> i = _WebViewStatuses.values().iterator();
                while (i.hasNext()) {
                    WebViewStatus status = i.next();
                    if (status == null) continue;
                    UnityWebChromeClient webChromeClient = status.WebChromeClient;
                    if (webChromeClient == null) continue;
                    boolean r = webChromeClient.onBackPressed();
                    processed |= r;
                }
            }
        }
        return processed;
    }

    /**
     * True when any chrome client reports a custom view, such as fullscreen video, as showing;
     * onBackPressed uses this to choose its path.
     */
    private boolean isShowingCustomView() {
        boolean ret = false;
        if (_WebViewStatuses != null) {
            if (_WebViewStatuses.size() > 0) {
                Iterator<WebViewStatus> i = _WebViewStatuses.values().iterator();
                while (i.hasNext()) {
                    WebViewStatus status = i.next();
                    if (status == null) continue;
                    UnityWebChromeClient webChromeClient = status.WebChromeClient;
                    if (webChromeClient == null) continue;
                    ret |= webChromeClient.showingCustomView();
                }
            }
        }
        return ret;
    }

    /**
     * Ties the shared client base class to this activity: logs go to Unity under this client's
     * view id, and status reads and writes go through the activity's synchronized map.
     */
    private class _UnityWebViewClient extends UnityWebViewClient {
        public _UnityWebViewClient(int webViewId) {
            super(webViewId);
        }

        @Override
        protected void Log(String message) {
            UnityWebViewActivity.this.Log(_webViewId, message);
        }

        @Override
        protected void LogExtra(String message) {
            UnityWebViewActivity.this.LogExtra(_webViewId, message);
        }

        @Override
        protected void Log(String message, Throwable ex) {
            UnityWebViewActivity.this.Log(_webViewId, message, ex);
        }

        @Override
        protected void LogExtra(String message, Throwable ex) {
            UnityWebViewActivity.this.LogExtra(_webViewId, message, ex);
        }


        /**
         * Returns the same root frame that _open adds WebViews to.
         */
        @Override
        protected ViewGroup getWebViewParent() {
            return (FrameLayout)getWindow().getDecorView().getRootView();
        }

        @Override
        protected Activity getWebViewActivity() {
            return UnityWebViewActivity.this;
        }

        @Override
        protected void setStatus(WebViewStatus status) {
            UnityWebViewActivity.this.setStatus(_webViewId, status);
        }

        @Override
        protected WebViewStatus getStatus() {
            return UnityWebViewActivity.this.getStatus(_webViewId);
        }

        /**
         * Delegates to the activity's _runJavaScript so the client uses the same lookup by
         * webViewId.
         */
        @Override
        protected void runJavaScript(JavaScriptInvoke invoke) {
            _runJavaScript(invoke);
        }
    }

    /**
     * Chrome-client counterpart of _UnityWebViewClient, which can also message Unity and fetch its
     * own WebView by id.
     */
    private class _UnityWebChromeClient extends UnityWebChromeClient {
        public _UnityWebChromeClient(int webViewId) {
            super(webViewId);
        }


        @Override
        protected ViewGroup getWebViewParent() {
            return (FrameLayout)getWindow().getDecorView().getRootView();
        }

        @Override
        protected Activity getWebViewActivity() {
            return UnityWebViewActivity.this;
        }

        @Override
        protected void setStatus(WebViewStatus status) {
            UnityWebViewActivity.this.setStatus(_webViewId, status);
        }

        @Override
        protected WebViewStatus getStatus() {
            return UnityWebViewActivity.this.getStatus(_webViewId);
        }

        @Override
        protected void sendToUnity(String method, String parameter) {
            _sendToUnity(_webViewId, method, parameter);
        }

        @Override
        protected WebView getWebView() {
            return UnityWebViewActivity.this.getWebView(_webViewId);
        }
    }

    /**
     * Sends each message to Unity as OnWebViewMessage_Android, whatever the value of _DebugLog.
     */
    private void Log(int id, String message) {
        {
            _sendToUnity(id, "OnWebViewMessage_Android", message);
        }
    }

    /**
     * Forwards only when a status exists for the id and its ExtraLog flag is set, so after _close
     * stores a null status these calls are silent.
     */
    private void LogExtra(int id, String message) {
        {
            WebViewStatus webViewStatus = getStatus(id);
            if (webViewStatus == null) return;
            if (!webViewStatus.ExtraLog) return;
            Log(id, message);
        }
    }


    /**
     * Builds "message: exception class: exception message"; a null exception message appears as
     * the text "null" through string concatenation.
     */
    private void Log(int id, String message, Throwable ex) {
        {
            String text = message;
            text += ": ";
            text += ex.getClass().getName();
            text += ": ";
            text += ex.getMessage();
            _sendToUnity(id, "OnWebViewMessage_Android", text);
        }
    }

    /**
     * Same ExtraLog gate as the two-argument LogExtra, but uses the exception-formatting Log.
     */
    private void LogExtra(int id, String message, Throwable ex) {
        {
            WebViewStatus webViewStatus = getStatus(id);
            if (webViewStatus == null) return;
            if (!webViewStatus.ExtraLog) return;
            Log(id, message, ex);
        }
    }

    /**
     * Only when _DebugLog is set, walks the intent's action and each extra key/value pair, and
     * handles a null intent separately.
     */
    private static void LogIntent(String message, Intent intent) {
        if (_DebugLog) {
            if (intent == null) {
                String.format("%s: intent is null", message);
                return;
            }

            String.format("%s: action %s", message, intent.getAction());
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Set<String> keys = bundle.keySet();
                Iterator<String> i = keys.iterator();
                while (i.hasNext()) {
                    String key = i.next();
                    String formatted = String.format("%s: %s %s", message, key, bundle.get(key));
                }
            }
        }
    }

    /**
     * Draws the WebView's parent frame into a full-size bitmap and crops out the WebView's
     * rectangle; the view is placed with bottom-left gravity, so the crop top is frame height
     * minus view height minus bottom margin, for example 1920 - 600 - 200 = 1120.
     */
    private Intent _captureScreenshot(int id, String saveFilename) {
        WebView webView = getWebView(id);
        if (webView == null) {
            return _intentToUnity(id, "OnCaptureScreenshotFailure", "");
        }
        try {
            FrameLayout frameLayout = (FrameLayout) webView.getParent();
            Bitmap outerBitmap = Bitmap.createBitmap(frameLayout.getWidth(), frameLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas outerCanvas = new Canvas(outerBitmap);
            frameLayout.draw(outerCanvas);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
            // The crop relies on explicit pixel sizes set by calculateWebViewLayoutParams; a size
            // of zero or a rectangle outside the bitmap throws, and the catch reports failure.
            Bitmap bitmap = Bitmap.createBitmap(outerBitmap, layoutParams.leftMargin, frameLayout.getHeight() - layoutParams.height - layoutParams.bottomMargin, layoutParams.width, layoutParams.height);
            // Saved as <name>.jpg at quality 100 in the app's external files directory; if that
            // directory is unavailable, the resulting exception is caught and failure is reported.
            String directory = getExternalFilesDir(null).toString();
            File f = new File(directory, saveFilename + ".jpg");
            try (FileOutputStream fos = new FileOutputStream(f)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }

            // The success reply carries the absolute path of the written file.
            return _intentToUnity(id, "OnCaptureScreenshotSuccess", f.getAbsolutePath());
        } catch (Throwable ex) {
            return _intentToUnity(id, "OnCaptureScreenshotFailure", "");
        }
    }

    /**
     * Stores a null status first, which sends update_status with no status to Unity even when no
     * WebView exists for the id.
     */
    private void _close(int id) {
        setStatus(id, null);
        WebView webView = getWebView(id);
        if (webView != null) {
            try {
                // The map entry is removed before detaching, so the id is gone even if detaching
                // or destroying throws.
                _WebViews.remove(id);

                FrameLayout frameLayout = (FrameLayout) webView.getParent();
                frameLayout.removeView(webView);
                webView.destroy();
            } catch (Throwable ex) {
                Log(id,"@_close()", ex);
            }
        }
    }

    /**
     * Detaches and destroys every view while ignoring per-view errors, then clears both maps;
     * unlike _close, it sends no per-id update_status.
     */
    private void _closeAll() {
        Iterator<WebView> i = _WebViews.values().iterator();
        while (i.hasNext()) {
            WebView webView = i.next();
            if (webView != null) {
                try {
                    FrameLayout frameLayout = (FrameLayout) webView.getParent();
                    frameLayout.removeView(webView);
                    webView.destroy();
                } catch (Throwable ex) {
                }
            }
        }
        _WebViews.clear();
        _WebViewStatuses.clear();
    }

    
    /**
     * Sets _UserFinish before finishing, so onDestroy reports a non-forced close;
     * overridePendingTransition(0, 0) removes the exit animation.
     */
    private void _finish() {
        if (_DebugLog) {
            String log = "_finish()";
            log += "\n";
            log += Log.getStackTraceString(new Throwable());
        }
        _UserFinish = true;
        finish();

        overridePendingTransition(0, 0);
    }

    
    /**
     * Hiding is recorded even while DeferringDisplay is true, but only a view that is not
     * deferring is paused and set to GONE; onStart and onStop read Hiding so that hidden views
     * stay paused.
     */
    private void _hide(int id) {
        WebViewStatus status = getStatus(id);
        if (status != null) {
            status.Hiding = true;
            if (!status.DeferringDisplay) {
                WebView webView = getWebView(id);
                if (webView == null) return;
                try {
                    webView.onPause();
                    // pauseTimers is global to all WebViews in the process, not only this one.
                    webView.pauseTimers();
                } catch (Throwable ex) {
                    Log(id,"@_hide()", ex);
                }
                // Visibility is changed outside the try, so the view is hidden even if pausing
                // threw.
                webView.setVisibility(View.GONE);
            }
        }
    }

    
    /**
     * Wraps a JavaScriptResult error as Gson JSON inside an OnJavaScriptResult send_to_unity
     * intent.
     */
    private Intent _intentJavaScriptErrorToUnity(int id, String message, String callback, String javaScriptID) {
        JavaScriptResult result = JavaScriptResult.Error(message, callback, javaScriptID);
        Intent intent = _intentToUnity(id, "OnJavaScriptResult", gson.toJson(result));
        return intent;
    }

    
    /**
     * Success counterpart of the error wrapper, using the same OnJavaScriptResult method name so
     * Unity tells the two apart from the JSON.
     */
    private Intent _intentJavaScriptResultToUnity(int id, String message, String callback, String javaScriptID) {
        JavaScriptResult result = JavaScriptResult.Result(message, callback, javaScriptID);
        Intent intent = _intentToUnity(id, "OnJavaScriptResult", gson.toJson(result));
        return intent;
    }

    
    /**
     * Every Unity-bound call is a send_to_unity broadcast carrying the view id, the Unity method
     * name and one string parameter.
     */
    private Intent _intentToUnity(int id, String method, String parameter) {
        Intent intent = _intentToUnityActivity("send_to_unity");
        if (intent != null) {
            intent.putExtra("web_view_id", id);
            intent.putExtra("unity_method", method);
            intent.putExtra("unity_method_parameters", parameter);
        }
        return intent;
    }

    
    /**
     * Setting the package limits delivery to receivers inside this app's package.
     */
    private Intent _intentToUnityActivity(String action) {
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction(action);
        return intent;
    }

    
    /**
     * Builds the status from the parameters, creates and registers the WebView, lays it out,
     * configures it and loads the URL; the status is stored after the try, so Unity receives
     * update_status even when a step fails.
     */
    private void _open(WebViewActivityParameters parameters) {
        WebViewStatus status = new WebViewStatus();
        status.Url = parameters.url;
        status.x = parameters.x;
        status.y = parameters.y;
        status.w = parameters.w;
        status.h = parameters.h;
        try {
            WebView.setWebContentsDebuggingEnabled(_WebContentDebugging);
            status.ExtraLog = parameters.extra_log;
            status.UnitySendMessageGameObjectName = parameters.unity_send_message_gameobject_name;

            WebView webView = new WebView(this);
            // The view is registered before anything else that can fail, so a later failure still
            // leaves it in the map for _close or _closeAll to destroy.
            _WebViews.put(parameters.id, webView);
            if (!parameters.hardware_acceleration) {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            // WRAP_CONTENT is only a placeholder; calculateWebViewLayoutParams overwrites the
            // width, height and margins.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            FrameLayout frameLayout = (FrameLayout)getWindow().getDecorView().getRootView();
            calculateWebViewLayoutParams(status, layoutParams);
            frameLayout.addView(webView, layoutParams);

            // A deferred view is added but kept GONE; while DeferringDisplay stays true, _show and
            // _hide only record Hiding and leave the view untouched.
            if (parameters.defer_display) {
                status.DeferredDisplay = true;
                status.DeferringDisplay = true;
                webView.setVisibility(View.GONE);
            } else {
                frameLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                webView.requestFocus();
            }

            CookieManager cookieManager = CookieManager.getInstance();
            // Acceptance of first-party cookies is a setting on the process-wide CookieManager, so
            // the most recent open decides it for all views, while third-party acceptance is set
            // per view.
            cookieManager.setAcceptCookie(parameters.cookie);
            {
                cookieManager.setAcceptThirdPartyCookies(webView, parameters.cookie);
            }

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(parameters.scaling);
            webView.getSettings().setBuiltInZoomControls(parameters.scaling);
            // Text zoom is pinned at 100 percent so the system font scale does not enlarge page
            // text.
            webView.getSettings().setTextZoom(100);
            {
                webView.getSettings().setDisplayZoomControls(false);
            }
            webView.getSettings().setDomStorageEnabled(true);
            // When auto_play_media is true, media may start without a user gesture.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(!parameters.auto_play_media);
            // The bridge object is exposed to page scripts under the given name only when that
            // name is non-empty.
            if (parameters.script_handler_name != null && parameters.script_handler_name.length() > 0) {
                webView.addJavascriptInterface(new _WebViewJavaScriptHandler(parameters.id), parameters.script_handler_name);
            }
            // A transparent background lets whatever is behind the view show through where the
            // page itself paints nothing.
            webView.setBackgroundColor(Color.TRANSPARENT);
            {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                {
                    if (FeatureSupport.isSupported("FORCE_DARK")) {
                        ForceDarkSettings.setForceDark(webView.getSettings(), 0);
                    }
                }
            }
            webView.setWebViewClient(new _UnityWebViewClient(parameters.id));
            // The chrome client is kept in the status so that back handling and the video-ended
            // bridge call can reach it later.
            status.WebChromeClient = new _UnityWebChromeClient(parameters.id);
            webView.setWebChromeClient(status.WebChromeClient);
            webView.loadUrl(parameters.url);
            // Resuming here undoes any global pauseTimers left by a hidden or stopped view,
            // because resumeTimers is process-wide.
            webView.onResume();
            webView.resumeTimers();
        } catch (Throwable ex) {
            Log(parameters.id, "@_open()", ex);
        }
        setStatus(parameters.id, status);
    }

    
    /**
     * Reloads the page of the given view, logging any failure to Unity; an unknown id does
     * nothing.
     */
    private void _reload(int id) {
        WebView webView = getWebView(id);
        if (webView != null) {
            try {
                webView.reload();
            } catch (Throwable ex) {
                Log(id,"@_reload()", ex);
            }
        }
    }

    
    /**
     * evaluateJavascript runs asynchronously, and its callback receives the result as a
     * JSON-encoded string; that result is forwarded only when the invoke names a callback, while
     * failures to start evaluation and a missing view are returned at once as error intents.
     */
    private Intent _runJavaScript(final JavaScriptInvoke invoke) {
        WebView webView = getWebView(invoke.webViewId);
        LogExtra(invoke.webViewId,"@runJavaScript(): execute " + invoke.callback + ": " + invoke.webViewId);
        if (webView != null) {
            try {
                LogExtra(invoke.webViewId,"?evaluateJavascript()");
                webView.evaluateJavascript(invoke.code, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        try {
                            if (invoke.callback != null && invoke.callback.length() > 0) {
                                LogExtra(invoke.webViewId,"@evaluateJavascript.ValueCallback(): " + s);
                                _sendToUnityActivity(_intentJavaScriptResultToUnity(invoke.webViewId, s, invoke.callback, invoke.id));
                            }
                        } catch (Throwable ex) {
                            LogExtra(invoke.webViewId,"@evaluateJavascript.ValueCallback()", ex);
                            // An exception while forwarding is turned into an error result
                            // carrying the same callback and invoke id.
                            _sendToUnityActivity(_intentJavaScriptErrorToUnity(invoke.webViewId, ex.getMessage(), invoke.callback, invoke.id));
                        }
                    }
                });
                LogExtra(invoke.webViewId,"!evaluateJavascript()");
                return null;
            } catch (Throwable ex) {
                LogExtra(invoke.webViewId,"@evaluateJavascript()", ex);
                return _intentJavaScriptErrorToUnity(invoke.webViewId, ex.getMessage(), invoke.callback, invoke.id);
            }
        } else {
            // The error text includes the id, which helps to spot calls made after the view was
            // closed.
            return _intentJavaScriptErrorToUnity(invoke.webViewId, "WebView is null: " + invoke.webViewId, invoke.callback, invoke.id);
        }
    }

    /**
     * Bridge object exposed to page scripts; calls through JavascriptInterface arrive on a WebView
     * background thread, not the UI thread.
     */
    private class _WebViewJavaScriptHandler
    {
        private final int _webViewId;

        public _WebViewJavaScriptHandler(int webViewId) {
            _webViewId = webViewId;
        }

        @JavascriptInterface
        public void on_HTML5_Video_Ended() {
            // Hiding the custom view touches views, so the work is moved to the UI thread first.
            UnityWebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebViewStatus webViewStatus = getStatus(_webViewId);
                    if (webViewStatus != null) {
                        UnityWebChromeClient webChromeClient = webViewStatus.WebChromeClient;
                        if (webChromeClient != null) {
                            webChromeClient.onHideCustomView();
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void postMessage(String message) {
            // Only builds and sends a broadcast, so it runs directly on the bridge thread.
            _sendToUnity(_webViewId, "OnJavaScriptPostMessage", message);
        }
    }

    
    private void _sendToUnity(int id, String method, String parameter) {
        Intent intent = _intentToUnity(id, method, parameter);
        _sendToUnityActivity(intent);
    }

    
    /**
     * Stamps this process id on each outgoing intent and ignores the null intents that executors
     * return when they have no reply.
     */
    private void _sendToUnityActivity(Intent intent) {
        if (intent != null) {
            intent.putExtra("activity_pid", android.os.Process.myPid());
            LogIntent("send to UnityPlayerActivity", intent);
            sendBroadcast(intent);
        }
    }

    
    /**
     * Mirror of _hide: it clears Hiding, and for a view that is not deferring it resumes it, makes
     * it visible and gives it focus.
     */
    private void _show(int id) {
        WebViewStatus status = getStatus(id);
        if (status != null) {
            status.Hiding = false;
            if (!status.DeferringDisplay) {
                WebView webView = getWebView(id);
                if (webView == null) return;
                try {
                    webView.onResume();
                    webView.resumeTimers();
                } catch (Throwable ex) {
                    Log(id,"@_show()", ex);
                }
                webView.setVisibility(View.VISIBLE);
                webView.requestFocus();
            }
        }
    }

    /**
     * x, y, w and h are fractions of the usable area, with y measured up from the bottom because
     * of the bottom-left gravity; for example, a 2400-wide root with 100-pixel side insets gives
     * 2200 usable, so x 0.25 and w 0.5 give leftMargin 650 and width 1100.
     */
    private void calculateWebViewLayoutParams(WebViewStatus status, FrameLayout.LayoutParams layoutParams)
    {
        FrameLayout frameLayout = (FrameLayout)getWindow().getDecorView().getRootView();
        // Before the first measure pass these sizes are zero, so every result is zero until a
        // later redoWebViewLayouts.
        int frameLayoutMeasuredWidth = frameLayout.getMeasuredWidth();
        int frameLayoutMeasuredHeight = frameLayout.getMeasuredHeight();
        if (Build.VERSION.SDK_INT >= 30 && _SystemBarsWindowInsets != null) {
            if (_DebugLog) {
                String.format("calculateWebViewLayoutParams: %d * %d", frameLayoutMeasuredWidth, frameLayoutMeasuredHeight);
                String.format("calculateWebViewLayoutParams: %s", _SystemBarsWindowInsets.toString());
            }
            float marginableWidth = frameLayoutMeasuredWidth - (_SystemBarsWindowInsets.left + _SystemBarsWindowInsets.right);
            float marginableHeight = frameLayoutMeasuredHeight - (_SystemBarsWindowInsets.top + _SystemBarsWindowInsets.bottom);
            layoutParams.leftMargin = (int)(marginableWidth * status.x + _SystemBarsWindowInsets.left);
            layoutParams.bottomMargin = (int)(marginableHeight * status.y + _SystemBarsWindowInsets.bottom);
            layoutParams.width = (int)(marginableWidth * status.w);
            layoutParams.height = (int)(marginableHeight * status.h);
        } else {
            // Without insets, or below API 30, the whole measured frame is the area and no offsets
            // are added.
            layoutParams.leftMargin = (int)(frameLayoutMeasuredWidth * status.x);
            layoutParams.bottomMargin = (int)(frameLayoutMeasuredHeight * status.y);
            layoutParams.width = (int)(frameLayoutMeasuredWidth * status.w);
            layoutParams.height = (int)(frameLayoutMeasuredHeight * status.h);
        }
    }

    /**
     * Schedules a check one second later on the main looper; if no ping_resp has set _PingEcho by
     * then, the activity finishes.
     */
    private void ping() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (_PingEcho) return;
                _finish();
            }
        }, 1000);
        // The flag is cleared before ping_req goes out, so a fast reply cannot be wiped out
        // afterwards.
        _PingEcho = false;
        _sendToUnityActivity(_intentToUnityActivity("ping_req"));
    }

    /**
     * A null argument means "drain only"; the debug flags are read at once, even before intents
     * can be handled.
     */
    private synchronized void processIntent(Intent newIntent) {
        if (newIntent != null) {
            if (newIntent.hasExtra("debug_log")) {
                _DebugLog = newIntent.getBooleanExtra("debug_log", false);
            }
            if (newIntent.hasExtra("content_debugging")) {
                _WebContentDebugging = newIntent.getBooleanExtra("content_debugging", false);
            }
        }

        if (newIntent != null) {
            synchronized (queuedIntents) {
                LogIntent("queued intent", newIntent);
                queuedIntents.addLast(newIntent);
            }
        }

        if (!canHandleIntent) return;

        synchronized (queuedIntents) {
            while (!queuedIntents.isEmpty()) {
                Intent intent = queuedIntents.pollFirst();
                String action = intent.getAction();
                // An activity_pid of 0 means the extra is absent and is accepted; a different
                // non-zero pid sets _Suicide and calls finish, yet the intent still runs below.
                int activityPID = intent.getIntExtra("activity_pid", 0);
                if (activityPID != 0 && activityPID != android.os.Process.myPid()) {
                    _Suicide = true;
                    if (_DebugLog) {
                        String.format("%d is suiciding, having peer %d", android.os.Process.myPid(), activityPID);
                    }
                    finish();
                }

                if (action == null) continue;
                IntentExecutor executor = _UnityToWebViewIntentExecutors.get(action);
                if (executor == null) continue;
                // The executor's reply, if any, goes back immediately, in the same order as the
                // commands.
                _sendToUnityActivity(executor.onIntent(intent));
            }
            // Finishing whenever no views remain after a drain means even a ping_resp or test on
            // an activity with no views closes it.
            if (_WebViews.isEmpty()) {
                _finish();
            }
        }
    }

    /**
     * A one-shot global-layout listener delays recalculation until the new configuration has been
     * measured; it removes itself, so each call triggers exactly one relayout.
     */
    private void redoRootLayout()
    {
        FrameLayout frameLayout = (FrameLayout)getWindow().getDecorView().getRootView();
        frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                frameLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                redoWebViewLayouts();
            }
        });
        frameLayout.invalidate();
    }

    /**
     * Recomputes and reassigns the layout params of each registered view; ids whose status is null
     * are skipped.
     */
    private void redoWebViewLayouts()
    {
        Iterator<Integer> i = _WebViews.keySet().iterator();
        while (i.hasNext()) {
            int id = i.next();
            WebViewStatus status = getStatus(id);
            if (status == null) continue;
            WebView webView = getWebView(id);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)webView.getLayoutParams();
            calculateWebViewLayoutParams(status, layoutParams);
            webView.setLayoutParams(layoutParams);
        }
    }

    
    /**
     * Each change, including the null stored by _close, is broadcast as update_status with the
     * status parcel.
     */
    private synchronized void setStatus(int id, WebViewStatus newValue) {
        synchronized (_WebViewStatuses) {
            _WebViewStatuses.put(id, newValue);

            Intent intent = _intentToUnityActivity("update_status");
            intent.putExtra("web_view_id", id);
            intent.putExtra("web_view_status", newValue);
            _sendToUnityActivity(intent);
        }
    }

    /**
     * Makes the window fullscreen; below API 30 it uses legacy immersive-sticky flags plus a
     * listener that reapplies them, and on 30+ it hides the system bars through the insets
     * controller, showing them transiently on swipe. Any failure is ignored.
     */
    private void setSystemUiVisibility()
    {
        //noinspection deprecation
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT < 30) {
                SYSTEM_UI_VISIBILITY = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN;
                {
                    SYSTEM_UI_VISIBILITY |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
                final View decorView = getWindow().getDecorView();
                Window window = getWindow();
                View windowDecorView = window.getDecorView();

                windowDecorView.setSystemUiVisibility(SYSTEM_UI_VISIBILITY);
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Reapply the flags once the status bar shows again
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_VISIBILITY);
                        }
                    }
                });
            } else {
                if (Build.VERSION.SDK_INT >= 30) {
                    getWindow().setDecorFitsSystemWindows(false);
                    getWindow().getInsetsController().hide(WindowInsets.Type.systemBars());
                    getWindow().getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            }
        } catch (Throwable ex) {

        }
    }

    /**
     * Public accessor locked on both the activity and the map, so it pairs with setStatus for
     * callers on other threads.
     */
    public synchronized WebViewStatus getStatus(int id) {
        synchronized (_WebViewStatuses) {
            return _WebViewStatuses.get(id);
        }
    }

    
    /**
     * Returns null for unknown or closed ids; every caller checks for that.
     */
    private WebView getWebView(int id) {
        return _WebViews.get(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results with this request code are passed to
        // UnityWebChromeClient.OnFileChooserResult; others stop at the superclass.
        if (requestCode == 8226) {
            UnityWebChromeClient.OnFileChooserResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Applies the system UI setup once the window exists and, on API 30+, starts tracking
     * system-bar insets.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setSystemUiVisibility();

        if (Build.VERSION.SDK_INT >= 30) {
            getWindow().getDecorView().getRootView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                    boolean isImeVisible = insets.isVisible(WindowInsets.Type.ime());
                    if (_DebugLog) {
                        String.format("onApplyWindowInsets: insets.isVisible(ime): %s", isImeVisible);
                    }

                    // Insets are captured only while the keyboard is hidden, so the keyboard
                    // appearing does not shrink the web views; relayout runs only while the window
                    // has focus.
                    if (!isImeVisible) {
                        _SystemBarsWindowInsets = insets.getInsets(WindowInsets.Type.systemBars());
                        if (_DebugLog) {
                            String.format("onApplyWindowInsets: _SystemBarsWindowInsets: %s", _SystemBarsWindowInsets.toString());
                        }
                        if (hasWindowFocus()) {
                            redoWebViewLayouts();
                        }
                    }

                    // Returning CONSUMED stops the insets from reaching child views.
                    return WindowInsets.CONSUMED;
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // While a custom view such as fullscreen video is showing, back goes to the chrome clients.
        // Otherwise Unity is told and the activity finishes.
        if (!isShowingCustomView()) {
            _sendToUnityActivity(_intentToUnityActivity("back_pressed"));
            _finish();
        } else {
            processBackPressed();
        }
    }

    /**
     * Relayout waits for the next layout pass through redoRootLayout, and the new Configuration is
     * forwarded to Unity.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (_DebugLog) {
            String orient = "";
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                orient = "landscape";
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                orient = "portrait";
            }
            String.format("onConfigurationChanged: orientation: %s", orient);
            String.format("onConfigurationChanged: screen: %d * %d", newConfig.screenWidthDp, newConfig.screenHeightDp);
        }

        redoRootLayout();

        Intent intent = _intentToUnityActivity("on_configuration_changed");
        intent.putExtra("configuration", newConfig);
        _sendToUnityActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The touch listener goes on the root frame, the same frame that hosts the WebViews.
        FrameLayout frameLayout = (FrameLayout)getWindow().getDecorView().getRootView();
        frameLayout.setOnTouchListener(FrameLayoutTouchListener);

        _UserFinish = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Separate WebView data directory per process
            try {
                // The data directory suffix has to be set before any WebView is created in the
                // process; a late call throws IllegalStateException, which is swallowed here.
                WebView.setDataDirectorySuffix(Application.getProcessName());
            } catch (IllegalStateException ex) {

            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Enables content debugging for the process; each later _open resets it from
            // _WebContentDebugging.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // The layout is looked up by name at runtime rather than through a generated resource
        // constant.
        setContentView(getApplicationContext().getResources().getIdentifier("activity_unity_web_view", "layout", getApplicationContext().getPackageName()));

        IntentFilter filter = new IntentFilter();
        filter.addAction("ping_resp");
        filter.addAction("test");
        filter.addAction("clear_all");
        filter.addAction("open");
        filter.addAction("close");
        filter.addAction("close_all");
        filter.addAction("reload");
        filter.addAction("show");
        filter.addAction("hide");
        filter.addAction("run_javascript");
        filter.addAction("can_go_backward");
        filter.addAction("can_go_forward");
        filter.addAction("go_backward");
        filter.addAction("go_forward");
        filter.addAction("capture_screenshot");
        filter.addAction("get_ua");
        filter.addAction("set_ua");
        filter.addAction("fetch_webview_url");
        // Not exported, so only broadcasts from this app reach the receiver (before Android 13
        // through the app's own signature permission).
        ContextCompat.registerReceiver(this, _UnityToWebViewBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        Intent intent = getIntent();
        // canHandleIntent is still false here, so the launch intent is only queued.
        processIntent(intent);
        LogIntent("onCreate", intent);

        // The posted runnable runs after onCreate returns; it enables handling, tells Unity it is
        // ready and then drains whatever is queued.
        getWindow().getDecorView().getRootView().post(new Runnable() {
            @Override
            public void run() {
                canHandleIntent = true;
                _sendToUnityActivity(_intentToUnityActivity("ready"));
                processIntent(null);
            }
        });
    }

    /**
     * Unregisters first so no broadcast arrives during teardown, destroys every view, then tells
     * Unity unless a process-id mismatch ended the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(_UnityToWebViewBroadcastReceiver);
        _closeAll();
        if (!_Suicide) {
            Intent intent = _intentToUnityActivity("close_all");
            intent.putExtra("force", !_UserFinish);
            _sendToUnityActivity(intent);
        }
    }

    /**
     * Intents delivered to an existing instance take the same queue-then-dispatch path as
     * broadcasts.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogIntent("onNewIntent", intent);
        processIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Relayout on resume picks up any size change made while the activity was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(0, 0);

        redoWebViewLayouts();
    }

    /**
     * Resumes only the views not marked Hiding, then pings Unity; without a reply within one
     * second the activity finishes.
     */
    @Override
    protected void onStart() {
        super.onStart();
        overridePendingTransition(0, 0);

        redoWebViewLayouts();
        Iterator<Map.Entry<Integer, WebView>> i = _WebViews.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<Integer, WebView> pair = i.next();
            WebView webView = pair.getValue();
            WebViewStatus status = getStatus(pair.getKey());
            if (webView != null && status != null && !status.Hiding) {
                try {
                    webView.onResume();
                    webView.resumeTimers();
                } catch (Throwable ex) {
                    Log(pair.getKey(), "@onUnityWebViewActivityStart(): " + pair.getKey(), ex);
                }
            }
        }
        ping();
    }

    /**
     * Pauses only views not marked Hiding, because _hide already paused the hidden ones.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Iterator<Map.Entry<Integer, WebView>> i = _WebViews.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<Integer, WebView> pair = i.next();
            WebView webView = pair.getValue();
            WebViewStatus status = getStatus(pair.getKey());
            if (webView != null && status != null && !status.Hiding) {
                try {
                    webView.onPause();
                    webView.pauseTimers();
                } catch (Throwable ex) {
                    Log(pair.getKey(), "@onUnityWebViewActivityStop(): " + pair.getKey(), ex);
                }
            }
        }
    }

    /**
     * System bars can come back while focus is elsewhere, so hiding is reapplied and the views are
     * laid out again whenever focus returns.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (_DebugLog) {
            String.format("onWindowFocusChanged: %s", hasFocus);
        }
        if (hasFocus) {
            //noinspection deprecation
            try {
                if (Build.VERSION.SDK_INT < 30) {
                    getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_VISIBILITY);
                } else {
                    if (Build.VERSION.SDK_INT >= 30) {
                        getWindow().setDecorFitsSystemWindows(false);
                        getWindow().getInsetsController().hide(WindowInsets.Type.systemBars());
                        getWindow().getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                    }
                }
            } catch (Throwable ex) {

            }
        }

        if (hasFocus) {
            redoWebViewLayouts();
        }
    }
}
