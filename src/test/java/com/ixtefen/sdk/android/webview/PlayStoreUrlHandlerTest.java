/*
 * Calls the SDK's URL-loading overrides directly on a plain WebView built in the launched game
 * activity. The intents they start are read from Robolectric's shadow activity. Each override must
 * answer true, so the web view does not load the link itself, and the started intent shows where
 * the link went.
 */
package com.ixtefen.sdk.android.webview;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.ixtefen.sdk.android.webview.ui.InternalWebPageLoader;
import com.ixtefen.sdk.android.webview.ui.WebViewActivity;
import com.ixtefen.start.UnityCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayStoreUrlHandlerTest
{
    private UnityCalls unity;

    @Before
    public void launch() throws Exception
    {
        // This class does not run SdkUnity.init; its handlers are constructed directly.
        unity = UnityCalls.launch(System.out);
    }

    @After
    public void close()
    {
        unity.close();
    }

    /** A page's Play Store link opens the store app, and an intent:// link starts its intent. */
    @Test
    public void playStoreAndIntentLinksLeaveTheWebView()
    {
        Activity activity = unity.frontActivity();
        WebView webView = new WebView(activity);
        PlayStoreUrlHandler handler = new PlayStoreUrlHandler();

        assertTrue(handler.shouldOverrideUrlLoading(webView, "https://play.google.com/store/apps/details?id=com.example.game"));
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The store page's id query parameter is carried into a market: URI.
        assertEquals("market://details?id=com.example.game", market.getDataString());

        assertTrue(handler.shouldOverrideUrlLoading(webView, "intent://open#Intent;scheme=examplegame;package=com.example.game;end"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("examplegame://open", started.getDataString());
        assertEquals("com.example.game", started.getPackage());
    }

    /** In an SDK dialog, an ordinary web link opens in the SDK's own browser. */
    @Test
    public void dialogWebLinkOpensTheSdkBrowser()
    {
        Activity activity = unity.frontActivity();
        assertTrue(new InternalWebPageLoader().shouldOverrideUrlLoading(new WebView(activity), "https://example.test/news"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // The link's URL reaches the browser activity in the extra_target_key string extra.
        assertEquals("https://example.test/news", started.getStringExtra("extra_target_key"));
    }
}
