/*
 * Drives in-game web views through one lazily created WebViewManager2 tied to the game activity.
 * The int ids returned by the two open methods address the view in every later call. Calls that
 * change views are posted with runOnUiThread and return at once; query methods such as
 * canGoBackward, isLoading and getLoadUrl call the manager on the caller's thread. Both open
 * methods block the caller on a CountDownLatch until the UI thread has opened the view, then
 * return its id or -2. Async results from screenshots, script runs, console logs and custom tabs
 * are wrapped and sent with SdkUnity.sendToGame. JavaScript handlers are registered by name as
 * providers in JsBridgeRegistry, and two static maps track them.
 */
package com.ixtefen.gmsdkunity.features;

import app.callback.Result2;

import com.ixtefen.sdk.android.webview.model.WebViewFullscreenParams;
import com.ixtefen.sdk.android.webview.model.WebViewParams;

import msdk.FloatRect;
import msdk.RectBase;

import app.webview2.WebViewManager2;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import com.ixtefen.gmsdkunity.MsgType;
import com.ixtefen.gmsdkunity.SdkUnity;
import com.ixtefen.gmsdkunity.model.BaseResult;
import com.ixtefen.sdk.android.webview.InternalWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import com.ixtefen.sdk.android.jsInterface.JsInterface;
import jsbridge.JsBridgeRegistry;

public class WebViewFeature {

    /**
     * The static field holds an activity-bound manager for the life of the process, hence the lint
     * suppression.
     */
    @SuppressLint("StaticFieldLeak")
    private static WebViewManager2 webViewManager;

    public static boolean canGoBackward(int webViewId) {
        return getWebViewManger().canGoBack(webViewId);
    }

    public static boolean canGoForward(int webViewId) {
        return getWebViewManger().canGoForward(webViewId);
    }

    public static void captureScreenshot(int webViewId) {
        SdkUnity.log("captureScreenshot() called with: webViewId = [" + webViewId + "]");
        getWebViewManger().takeScreenshot(webViewId, result -> {
            CaptureScreenshotResult screenshotResult = new CaptureScreenshotResult();
            if (result.isSuccess()) {
                screenshotResult.filePath = (String) result.getSuccessData();
            } else {
                screenshotResult.setMSDKError(result.getFailureError());
            }
            SdkUnity.sendToGame(MsgType.OnCaptureScreenshotCompletion, screenshotResult);
        });
    }

    public static void clearCaches() {
        SdkUnity.getGameActivity().runOnUiThread(() -> {
            getWebViewManger().clearWebViewData();
        });
    }

    public static void clearCookies() {
        SdkUnity.getGameActivity().runOnUiThread(() -> {
            getWebViewManger().clearCookies();
        });
    }

    public static void close(int webViewId) {
        SdkUnity.log("close() called with: webViewId = [" + webViewId + "]");
        SdkUnity.getGameActivity().runOnUiThread(() -> {
            getWebViewManger().removeWebViewById(webViewId);
        });
    }

    public static void closeAll() {
        SdkUnity.log("closeAll() called");
        SdkUnity.getGameActivity().runOnUiThread(() -> {
            getWebViewManger().removeAllWebViews();
        });
    }

    /**
     * Divides by the display density, e.g. 1080 px at density 3.0 gives 360 dp.
     */
    private static float convertPixelsToDp(float px) {
        float density = SdkUnity.getGameActivity().getResources().getDisplayMetrics().density;
        return px / density;
    }

    public static String getLoadUrl(int webViewId) {
        return getWebViewManger().getUrl(webViewId);
    }

    public static float getLoadingProgressPercentage(int webViewId) {
        return (float) getWebViewManger().getProgress(webViewId);
    }

    public static String getUserAgent(int webViewId) {
        return getWebViewManger().getUserAgent(webViewId);
    }

    /**
     * The manager is created on first use, from whatever thread calls first, and keeps the
     * activity it was given then even if the game activity later changes.
     */
    private static WebViewManager2 getWebViewManger() {
        if (webViewManager == null) {
            webViewManager = new WebViewManager2(SdkUnity.getGameActivity());
        }
        return webViewManager;
    }

    public static void goBackward(int webViewId) {
        SdkUnity.getGameActivity().runOnUiThread(() -> {
            getWebViewManger().goBack(webViewId);
        });
    }

    public static void goForward(int webViewId) {
        SdkUnity.getGameActivity().runOnUiThread(() -> {
            getWebViewManger().goForward(webViewId);
        });
    }

    /**
     * hide maps to closeWebView and close maps to removeWebViewById, so the two differ in what the
     * manager does with the id.
     */
    public static void hide(int webViewId) {
        SdkUnity.getGameActivity().runOnUiThread(() -> {
            getWebViewManger().closeWebView(webViewId);
        });
    }

    public static boolean isLoading(int webViewId) {
        return getWebViewManger().isWebViewLoading(webViewId);
    }

    public static boolean isShowing(int webViewId) {
        return getWebViewManger().isWebViewShown(webViewId);
    }

    /**
     * Runs on the UI thread. The result must be stored before countDown so the waiting caller
     * reads the new id.
     */
    private static void doOpenWebViewFullScreen(int barsMode, boolean barsVisible, boolean barsTransparent, boolean gesture, boolean cookie, boolean hidden, boolean media, boolean device, String url, int[] result, CountDownLatch latch) {
        WebViewFullscreenParams.SystemBarBehavior barsModeOpt = WebViewFullscreenParams.SystemBarBehavior.SHOW_BARS_BY_TOUCH;

        // Maps the mode code: 1 is swipe, 2 is transient bars by swipe, and any other value,
        // including 0 or negatives, stays touch.
        if (barsMode == 1) {
            barsModeOpt = WebViewFullscreenParams.SystemBarBehavior.SHOW_BARS_BY_SWIPE;
        } else if (barsMode == 2) {
            barsModeOpt = WebViewFullscreenParams.SystemBarBehavior.SHOW_TRANSIENT_BARS_BY_SWIPE;
        }
        // Logging only; the custom-tabs check does not affect how the fullscreen view opens.
        SdkUnity.log("getWebViewManger().supportCustomTabs() = " + getWebViewManger().isCustomTabsAvailable());

        WebViewFullscreenParams.SystemBarConfig barsConfig = new WebViewFullscreenParams.SystemBarConfig(barsVisible, barsTransparent, barsModeOpt);

        WebViewFullscreenParams options = new WebViewFullscreenParams(gesture, cookie, barsConfig, hidden, media, device);

        result[0] = getWebViewManger().openUrlWithParams(url, options);
        latch.countDown();

    }

    /**
     * Runs on the UI thread and sizes the view from the decor view's current pixel size converted
     * to dp.
     */
    private static void doOpenWebView(boolean gesture, boolean cookie, boolean hidden, boolean media, float x, float y, float width, float height, boolean device, String url, int[] result, CountDownLatch latch) {

        WebViewParams layoutOptions = new WebViewParams(gesture, cookie, hidden, media);

        View activityView = SdkUnity.getGameActivity().getWindow().getDecorView();

        float widthDip = convertPixelsToDp(activityView.getWidth());
        float heightDip = convertPixelsToDp(activityView.getHeight());

        // Coordinates are fractions of the screen, with y measured from the bottom
        float viewWidthDp = width * widthDip;
        float viewHeightDp = height * heightDip;
        // Example: a 1080x1920 px screen at density 3 is 360x640 dp; x=0.1, y=0.2, width=0.5,
        // height=0.25 gives left 36, top (1-0.2-0.25)*640=352, width 180, height 160.
        float viewTopDp = (1 - y - height) * heightDip;
        float viewLeftDp = x * widthDip;

        RectBase rectBase;
        // When device is true, only the size goes into a FloatRect and the computed left and top
        // are dropped.
        if (device) {
            rectBase = new FloatRect(viewWidthDp, viewHeightDp);
        } else {
            rectBase = new RectBase(viewLeftDp, viewTopDp, viewWidthDp, viewHeightDp);

        }

        // The id is stored before countDown, and the latch makes the write visible to the thread
        // blocked in openWebView.
        result[0] = getWebViewManger().openWebView(url, rectBase, layoutOptions);
        latch.countDown();
    }

    public static void runJavaScript(int webViewId, String message) {
        SdkUnity.log("runJavascript() called with: webViewId = [" + webViewId + "], javascriptCode = [" + message + "]");
        // Unlike the navigation calls, this is not posted to the UI thread; the callback pairs the
        // script's string result with the id.
        getWebViewManger().evaluateJavascript(webViewId, message, result -> {
            RunJavaScriptResult runJavaScriptResult = new RunJavaScriptResult();
            // webViewID is set for both success and failure.
            runJavaScriptResult.webViewID = webViewId;

            if (result.isSuccess()) {

                runJavaScriptResult.message = (String) result.getSuccessData();
            } else {
                runJavaScriptResult.setMSDKError(result.getFailureError());
            }
            SdkUnity.sendToGame(MsgType.OnRunJavascriptCompletion, runJavaScriptResult);
        });
    }

    public static void setLogListener(int webViewId, boolean shouldListen) {
        // Each console entry becomes one game message, whose list holds only that entry's redacted
        // text and whose type is the severity enum's name.
        getWebViewManger().addLogListener(webViewId, shouldListen, log -> {
            LogMessageRet logMessageRet = new LogMessageRet();
            logMessageRet.webViewID = webViewId;
            logMessageRet.type = log.getSeverity().name();
            logMessageRet.lineNumber = log.getLineNumber();
            logMessageRet.sourceId = log.getSourceId();
            logMessageRet.messages = new ArrayList<>();
            logMessageRet.messages.add(log.getRedactedMessage());
            SdkUnity.sendToGame(MsgType.OnReceiveWebViewLog, logMessageRet);
        });
    }

    public static void setUserAgent(int webViewId, String userAgent) {
        SdkUnity.getGameActivity().runOnUiThread(() -> {
            getWebViewManger().setUserAgent(webViewId, userAgent);
        });
    }

    public static void show(int webViewId) {
        SdkUnity.getGameActivity().runOnUiThread(() -> {
            getWebViewManger().revealWebView(webViewId);
        });
    }

    public static void openCustomTabs(String webUrl) {
        SdkUnity.log("openCustomTabs() called with: webUrl = [" + webUrl + "]");
        SdkUnity.getGameActivity().runOnUiThread(() -> {
            Result2 result = getWebViewManger().openCustomTab(webUrl);
            BaseResult baseResult = new BaseResult();
            if (result.isSuccess()) {
                baseResult.message = (String) result.getSuccessData();
            } else {
                baseResult.setMSDKError(result.getFailureError());
            }
            SdkUnity.sendToGame(MsgType.OnOpenCustomTabsCompletion, baseResult);
        });
    }

    /**
     * Returns -2 when there is no activity or the wait is interrupted; otherwise it returns
     * whatever id openWebView on the manager gives back.
     */
    public static int openWebView(String webUrl,
                                  float x,
                                  float y,
                                  float width,
                                  float height,
                                  boolean hideNavigationOnTop,
                                  boolean enableZoomByPinch,
                                  boolean blockRedirectionByUrl,
                                  boolean shownButNotVisible,
                                  boolean flexibleXYWH) {
        SdkUnity.log("openWebView() called with: webUrl = [" + webUrl + "], x = [" + x + "], y = [" + y + "], width = [" + width + "], height = [" + height + "], zoomByGesture = [" + hideNavigationOnTop + "], supportCookie = [" + enableZoomByPinch + "], deferredDisplay = [" + blockRedirectionByUrl + "], autoPlayMedia = [" + shownButNotVisible + "], centerDisplay = [" + flexibleXYWH + "]");

        if (SdkUnity.getGameActivity() == null) {
            return -2;
        }
        int[] result = new int[1];
        CountDownLatch latch = new CountDownLatch(1);

        // Parameters are passed by position to doOpenWebView: hideNavigationOnTop goes to gesture,
        // enableZoomByPinch to cookie, blockRedirectionByUrl to hidden, shownButNotVisible to
        // media, and flexibleXYWH to device.
        SdkUnity.getGameActivity().runOnUiThread(() -> doOpenWebView(hideNavigationOnTop,
                enableZoomByPinch,
                blockRedirectionByUrl,
                shownButNotVisible,
                x,
                y,
                width,
                height,
                flexibleXYWH,
                webUrl,
                result,
                latch));
        try {
            // If this is called on the UI thread, Android runs the posted task at once, so the
            // latch is already at zero and await returns without blocking.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return -2;
        }
        return result[0];
    }

    public static int openWebViewFullScreen(String url,
                                            boolean buttons,
                                            boolean isShowNavigationOnTop,
                                            boolean isZoomByPinch,
                                            boolean hideAllBarsExceptLoadingProgress,
                                            int isFlexibleXY,
                                            boolean isShownButNotVisible,
                                            boolean ifTransitionBlockNavigation,
                                            boolean autoMediaPlaybackAfterFirstAction) {
        if (SdkUnity.getGameActivity() == null) {
            return -2;
        }
        int[] result = new int[1];
        CountDownLatch latch = new CountDownLatch(1);
        // Parameters are passed by position: isFlexibleXY becomes the bar-mode code, isZoomByPinch
        // the bars-visible flag, hideAllBarsExceptLoadingProgress the transparency flag, buttons
        // gesture, isShowNavigationOnTop cookie, isShownButNotVisible hidden,
        // ifTransitionBlockNavigation media, and autoMediaPlaybackAfterFirstAction device.
        SdkUnity.getGameActivity().runOnUiThread(() -> doOpenWebViewFullScreen(isFlexibleXY,
                isZoomByPinch,
                hideAllBarsExceptLoadingProgress,
                buttons,
                isShowNavigationOnTop,
                isShownButNotVisible,
                ifTransitionBlockNavigation,
                autoMediaPlaybackAfterFirstAction,
                url,
                result,
                latch));
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return -2;
        }
        return result[0];
    }

    /**
     * Filled only when the registry calls a provider for a web view, not at registration; if
     * several views use one name, only the last handler built is kept.
     */
    private static Map<String, WebViewJavaScriptHandler> jsHandlerMap = new HashMap<>();

    /**
     * Holds the provider currently registered for each handler name, so it can be removed on
     * re-registration or unregistration.
     */
    private static Map<String, JsBridgeRegistry.JsInterfaceProvider> jsInterfaceProviderMap = new HashMap<>();

    public static void registerJavaScriptHandler(String name) {
        // The provider is a factory: each call builds a fresh list, and its instance initializer
        // binds a new handler to the given web view and records it by name.
        JsBridgeRegistry.JsInterfaceProvider provider = webView -> new ArrayList<JsInterface>() {
            {
                WebViewJavaScriptHandler handler = new WebViewJavaScriptHandler(name, webView);
                add(handler);
                jsHandlerMap.put(name, handler);
            }
        };

        JsBridgeRegistry.JsInterfaceProvider previous = jsInterfaceProviderMap.get(name);
        if (previous != null) {
            JsBridgeRegistry.instance.removeProvider(previous);
        }
        // The old provider is removed before the new one is added, so the registry never holds two
        // providers for one name from this class.
        JsBridgeRegistry.instance.addProviders(provider);

        // A second registration under the same name removes the earlier provider from the
        // registry and replaces it in this map.
        jsInterfaceProviderMap.put(name, provider);

    }

    public static void reload(int webViewId) {
        SdkUnity.getGameActivity().runOnUiThread(() -> {
            getWebViewManger().reloadWebView(webViewId);
        });
    }

    public static boolean supportCustomTabs() {
        return getWebViewManger().isCustomTabsAvailable();
    }

    /**
     * An unknown name is a no-op; a known name loses its provider and its recorded handler
     * together.
     */
    public static void unregisterJavaScriptHandler(String handlerName) {
        JsBridgeRegistry.JsInterfaceProvider provider = jsInterfaceProviderMap.get(handlerName);

        if (provider != null) {
            JsBridgeRegistry.instance.removeProvider(provider);
            jsInterfaceProviderMap.remove(handlerName);
            jsHandlerMap.remove(handlerName);
        }
    }

    /**
     * Payload sent to the game for each JavaScript postMessage; fields are copied from the call's
     * arguments without checks.
     */
    static class JSUnityMessage {
        public String handlerName;
        public String messageId;
        public String action;
        public String callbackName;
        public String data;

    }

    static class WebViewJavaScriptHandler implements JsInterface {
        private final String name;
        private final InternalWebView webView;

        public WebViewJavaScriptHandler(String name, InternalWebView webView) {

            this.name = name;
            this.webView = webView;
        }

        @NonNull
        @Override
        public String getName() {
            return name;
        }

        /**
         * The annotation exposes this method to page script under getName(); Android calls it on
         * the WebView's JavaScript bridge thread, not the UI thread.
         */
        @JavascriptInterface
        public void postMessage(String handlerName, String messageId, String action, String callbackFunction, String data) {
            JSUnityMessage jsUnityMessage = new JSUnityMessage();
            jsUnityMessage.handlerName = handlerName;
            jsUnityMessage.messageId = messageId;
            jsUnityMessage.action = action;
            jsUnityMessage.callbackName = callbackFunction;
            jsUnityMessage.data = data;

            SdkUnity.sendToGame(MsgType.OnJavaScriptPostMessage, jsUnityMessage);
        }
    }

    /**
     * filePath is set only on success; on failure the MSDK error is filled.
     */
    public static class CaptureScreenshotResult extends BaseResult {
        public String filePath;
    }

    public static class LogMessageRet {
        public int webViewID;
        public String type;
        public List<String> messages;
        public int lineNumber;
        public String sourceId;
    }

    /**
     * Carries the id on both outcomes, so the game can match a completion to its web view.
     */
    public static class RunJavaScriptResult extends BaseResult {
        public int webViewID;
    }
}
