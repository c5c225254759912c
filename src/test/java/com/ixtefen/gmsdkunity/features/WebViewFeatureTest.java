/*
 * Drives the web view bridge as Unity's scripts do: each UnityCalls.run line names a class, a
 * method and space-separated arguments. Results are checked on Robolectric's shadow of the created
 * WebView and in the messages that reach Unity. Before each test, launch clears WebViewFeature's
 * static webViewManager by reflection, starts a new UnityCalls host and initialises the SDK; close
 * stops that host. Calls whose effects arrive through the main looper or background threads are
 * followed by settle, so lastMessage can see the messages they send.
 */
package com.ixtefen.gmsdkunity.features;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixtefen.sdk.android.webview.InternalWebView;
import com.ixtefen.sdk.android.webview.ui.WebViewActivity;
import com.ixtefen.start.UnityCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewFeatureTest
{
    private UnityCalls unity;

    @Before
    public void launch() throws Exception
    {
        // The feature keeps the game activity of its first call; each test launches a new one.
        Field manager = WebViewFeature.class.getDeclaredField("webViewManager");
        manager.setAccessible(true);
        // The null receiver works because the field is static, so one value is shared across the
        // JVM's tests until it is cleared here.
        manager.set(null, null);
        // The clearing comes before launch, so nothing from an earlier test's host is still held
        // when this host's first call reaches the feature.
        unity = UnityCalls.launch(System.out);
        // UnityCalls converts the word true to the boolean parameter of init.
        unity.run("SdkUnity.init true");
    }

    @After
    public void close()
    {
        unity.close();
    }

    /**
     * Depth-first search of the view tree in child order, answering the first InternalWebView
     * found or null if the tree holds none; called on the decor view, it finds the web view
     * wherever the feature added it in the window.
     */
    private static InternalWebView findWebView(View view)
    {
        if (view instanceof InternalWebView)
        {
            return (InternalWebView) view;
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                InternalWebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    /** Unity opens a view over the game, runs a script, the page posts to Unity's handler, Unity closes it. */
    @Test
    public void openRunScriptPostMessageAndClose() throws Exception
    {
        unity.run("WebViewFeature.registerJavaScriptHandler gameHandler");
        // UnityCalls converts the words after the URL by parameter type, reading 0 0 1 1 as
        // numbers and the five false words as booleans; the returned id keys every later call for
        // this view.
        int id = (Integer) unity.run("WebViewFeature.openWebView https://example.test/page 0 0 1 1 false false false false false");
        WebView webView = findWebView(unity.frontActivity().getWindow().getDecorView());
        assertNotNull(webView);
        ShadowWebView page = shadowOf(webView);
        assertEquals("https://example.test/page", page.getLastLoadedUrl());
        assertEquals("https://example.test/page", unity.run("WebViewFeature.getLoadUrl " + id));
        assertEquals(true, unity.run("WebViewFeature.isShowing " + id));

        unity.run("WebViewFeature.runJavaScript " + id + " \"document.title\"");
        assertEquals("document.title", page.getLastEvaluatedJavascript());
        // The shadow never runs JavaScript, so the test plays the page's answer by calling the
        // stored callback with a JSON-quoted string; settle then collects the completion message
        // the feature sends to Unity.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"Example\"");
        unity.settle();
        String result = unity.lastMessage("OnRunJavascriptCompletion");
        // The check is by substring, so the message must carry both the returned value and this
        // view's webViewID; the message itself is the failure text.
        assertTrue(result, result.contains("Example") && result.contains("\"webViewID\":" + id));

        // Registering gameHandler before opening puts an interface under that name on the web
        // view; the test calls its five-string postMessage by reflection, as the page's script
        // would.
        Object handler = page.getJavascriptInterface("gameHandler");
        handler.getClass().getMethod("postMessage", String.class, String.class, String.class, String.class, String.class)
            .invoke(handler, "gameHandler", "m1", "greet", "onGreet", "hello");
        unity.settle();
        String posted = unity.lastMessage("OnJavaScriptPostMessage");
        assertTrue(posted, posted.contains("\"messageId\":\"m1\"") && posted.contains("\"data\":\"hello\""));
        // Only the call's acceptance is checked here; the interface is not looked at afterwards.
        unity.run("WebViewFeature.unregisterJavaScriptHandler gameHandler");

        unity.run("WebViewFeature.captureScreenshot " + id);
        unity.settle();
        String shot = unity.lastMessage("OnCaptureScreenshotCompletion");
        // The completion message must carry the screenshot's file name.
        assertTrue(shot, shot.contains("webview_screenshot.png"));

        unity.run("WebViewFeature.close " + id);
        // After close the view is detached from the window, and getLoadUrl answers an empty string
        // for the stale id rather than failing.
        assertFalse(webView.isAttachedToWindow());
        assertEquals("", unity.run("WebViewFeature.getLoadUrl " + id));
    }

    /** After the page follows a link, Unity goes back and forward through its history. */
    @Test
    public void backAndForwardFollowThePagesHistory() throws Exception
    {
        int id = (Integer) unity.run("WebViewFeature.openWebView https://example.test/a 0 0 1 1 false false false false false");
        WebView webView = findWebView(unity.frontActivity().getWindow().getDecorView());
        // Before any history entry is pushed, the feature reports that going back is not possible.
        assertEquals(false, unity.run("WebViewFeature.canGoBackward " + id));
        // The page's history as the web view records it: the first page, then the followed link.
        shadowOf(webView).pushEntryToHistory("https://example.test/a");
        // With two entries the current position is on b, so one step back is possible.
        shadowOf(webView).pushEntryToHistory("https://example.test/b");
        assertEquals(true, unity.run("WebViewFeature.canGoBackward " + id));
        unity.run("WebViewFeature.goBackward " + id);
        unity.settle();
        // The shadow counts goBack calls; exactly one shows the feature forwarded the request
        // once.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(true, unity.run("WebViewFeature.canGoForward " + id));
        unity.run("WebViewFeature.goForward " + id);
        unity.settle();
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());
        // After the forward step the position is on the last entry again, so no further forward
        // step exists.
        assertEquals(false, unity.run("WebViewFeature.canGoForward " + id));
    }

    /** Full screen opens the SDK browser with the URL and the SDK's JS interfaces; Back or the page closes it. */
    @Test
    public void fullScreenOpensBrowserAndBackOrThePageClosesIt() throws Exception
    {
        // Full-screen mode starts WebViewActivity instead of adding a view; the settle inside run
        // starts the requested activity, so frontActivity answers it.
        unity.run("WebViewFeature.openWebViewFullScreen https://example.test/full false false false false 0 false false true");
        Activity browser = unity.frontActivity();
        assertTrue(String.valueOf(browser), browser instanceof WebViewActivity);
        WebView webView = ((WebViewActivity) browser).getWebView();
        ShadowWebView page = shadowOf(webView);
        assertEquals("https://example.test/full", page.getLastLoadedUrl());
        // The page must find both SDK interfaces under these exact names.
        assertNotNull(page.getJavascriptInterface("msdk"));
        assertNotNull(page.getJavascriptInterface("msdkWebView"));

        // With no outside screen, popup or dialog in front, UnityCalls' back reaches the
        // activity's onBackPressed, which finishes the browser here.
        unity.run("back");
        assertTrue(browser.isFinishing());

        // the page's msdkWebView.close() closes it too; an empty URL ends it as it opens
        unity.run("WebViewFeature.openWebViewFullScreen https://example.test/full false false false false 0 false false true");
        browser = unity.frontActivity();
        Object page2 = shadowOf(((WebViewActivity) browser).getWebView()).getJavascriptInterface("msdkWebView");
        // close takes two strings, passed as a page would; settle then runs the main looper so the
        // browser can finish.
        page2.getClass().getMethod("close", String.class, String.class).invoke(page2, "1", "onClosed");
        unity.settle();
        assertTrue(browser.isFinishing());
        // split turns the quoted pair into an empty word; frontActivity skips finishing
        // activities, so the check passes once the browser ends itself during setup.
        unity.run("WebViewFeature.openWebViewFullScreen \"\" false false false false 0 false false true");
        assertFalse(unity.frontActivity() instanceof WebViewActivity);
    }
}
