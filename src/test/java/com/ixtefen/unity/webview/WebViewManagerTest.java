/*
 * Drives the web-view plugin under Robolectric, through Unity-style calls and also through direct
 * static calls, and checks the created WebView through its shadow. The checks cover the loaded
 * URL, the evaluated script, the JavaScript interface, the layout width, attachment to the window,
 * the screenshot file, cookies and cache. Messages the plugin sends toward Unity are read back by
 * method name with lastMessage after settle.
 */
package com.ixtefen.unity.webview;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.io.File;

import com.ixtefen.start.UnityCalls;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewManagerTest
{
    private UnityCalls unity;

    /**
     * Each test gets its own session, closed afterwards even if an assertion fails.
     */
    @Before
    public void launch() throws Exception
    {
        unity = UnityCalls.launch(System.out);
    }

    @After
    public void close()
    {
        unity.close();
    }

    /** Unity opens a page over the launcher, runs a script, the page posts a message, Unity closes it. */
    @Test
    public void openRunScriptPostMessageAndClose() throws Exception
    {
        // The JavaScript interface is later looked up under this same name.
        unity.run("WebViewManager.setNameInJavaScript unityWebView");
        // The arguments are the URL, four viewport numbers (the whole screen here) and a JSON
        // options string naming the receiving game object; run returns the new view's id.
        int id = (Integer) unity.run("WebViewManager.open https://example.test/page 0 0 1 1 {\"UnitySendMessageGameObjectName\":\"WebViewObject\"}");
        WebView webView = UnityWebViewProxy.I().getWebView(id);
        assertTrue(webView.isAttachedToWindow());
        ShadowWebView page = shadowOf(webView);
        assertEquals("https://example.test/page", page.getLastLoadedUrl());

        unity.run("WebViewManager.runJavaScript " + id + " \"document.title\" onTitle q1");
        assertEquals("document.title", page.getLastEvaluatedJavascript());
        // Invoking the stored callback by hand delivers the script's value, the JSON string
        // literal "Example", which must come back together with the callback name and the query
        // id.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"Example\"");
        unity.settle();
        String result = unity.lastMessage("OnJavaScriptResult");
        assertTrue(result, result.contains("Example") && result.contains("onTitle") && result.contains("q1"));

        Object handler = page.getJavascriptInterface("unityWebView");
        // The handler's class is only known at run time, so postMessage is found by reflection;
        // invoking it plays the page posting a message.
        Method postMessage = handler.getClass().getMethod("postMessage", String.class);
        postMessage.invoke(handler, "hello from the page");
        unity.settle();
        assertEquals("hello from the page", unity.lastMessage("OnJavaScriptPostMessage"));

        unity.run("WebViewManager.setUserAgentString " + id + " \"GameAgent/1\"");
        // The getter answers through an OnGetUserAgentString message, not through run's return
        // value.
        unity.run("WebViewManager.getUserAgentString " + id);
        assertEquals("GameAgent/1", unity.lastMessage("OnGetUserAgentString"));

        unity.run("WebViewManager.close " + id);
        // Closing must both drop the id from the proxy and detach the view from the window.
        assertNull(UnityWebViewProxy.I().getWebView(id));
        assertFalse(webView.isAttachedToWindow());
    }

    /** A page opened at once after the plugin makes its layer gets its share of the screen. */
    @Test
    public void openRightAfterInitTakesItsViewport() throws Exception
    {
        Activity game = UnityPlayer.currentActivity;
        // Destroying on the current activity and then calling init again means open runs at once
        // after the plugin builds its layer.
        WebViewManager.onActivityDestroy(game);
        WebViewManager.init();
        int id = WebViewManager.open("https://example.test/page", 0f, 0f, 0.5f, 1f, "");
        // For example, a content width of 1080 with the width fraction 0.5 must give a layout
        // width of 540, which is screenWidth / 2.
        int screenWidth = game.findViewById(android.R.id.content).getWidth();
        assertTrue(screenWidth > 0);
        assertEquals(screenWidth / 2, UnityWebViewProxy.I().getWebView(id).getLayoutParams().width);
        WebViewManager.onActivityDestroy(game); // the next launch makes its own layer
    }

    /** A screenshot of the view lands in a file Unity is told of; cookies and cache are cleared on request. */
    @Test
    public void screenshotToAFileAndClearCookiesAndCache() throws Exception
    {
        int id = (Integer) unity.run("WebViewManager.open https://example.test/page 0 0 1 1 {\"UnitySendMessageGameObjectName\":\"WebViewObject\"}");
        // The call itself answers true; the file path arrives later in OnCaptureScreenshotSuccess.
        assertEquals(true, unity.run("WebViewManager.captureScreenshot " + id + " shot"));
        unity.settle();
        String shot = unity.lastMessage("OnCaptureScreenshotSuccess");
        // The path is cut from the first '/' to the end of "shot.jpg" (8 characters), so the
        // message must hold an absolute path; a non-empty file shows the image was written.
        assertTrue(shot, shot.contains("shot.jpg") && new File(shot.substring(shot.indexOf('/'), shot.indexOf("shot.jpg") + 8)).length() > 0);

        CookieManager.getInstance().setCookie("https://example.test", "session=1");
        unity.run("WebViewManager.setUnitySendMessageGameObjectName WebViewObject");
        unity.run("WebViewManager.clearCookies");
        unity.run("WebViewManager.clearCache");
        unity.settle();
        assertNull(CookieManager.getInstance().getCookie("https://example.test"));
        // The cookie is gone after clearCookies, and clearCache reports back with an empty
        // OnClearCache payload.
        assertEquals("", unity.lastMessage("OnClearCache"));
    }
}
