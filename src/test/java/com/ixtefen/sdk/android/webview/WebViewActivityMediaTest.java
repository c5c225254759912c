/*
 * Opens the SDK's full-screen browser through WebViewFeature before each test and exercises its
 * WebChromeClient with a page's fullscreen video and a page's file input. The test plays both the
 * page and the system. It calls the chrome client's hooks and the page's JavaScript interface
 * directly, and answers started activities with receiveResult. settle then runs what those calls
 * left on the main looper. The feature's static webViewManager is cleared first, so each browser
 * belongs to the newly launched host.
 */
package com.ixtefen.sdk.android.webview;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ixtefen.gmsdkunity.features.WebViewFeature;
import com.ixtefen.sdk.android.webview.ui.WebViewActivity;
import com.ixtefen.start.UnityCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityMediaTest
{
    private UnityCalls unity;
    private WebViewActivity browser;
    private WebView webView;
    private ShadowWebView page;

    @Before
    public void launch() throws Exception
    {
        Field manager = WebViewFeature.class.getDeclaredField("webViewManager");
        manager.setAccessible(true);
        // The null receiver works because the field is static.
        manager.set(null, null);
        unity = UnityCalls.launch(System.out);
        unity.run("SdkUnity.init true");
        unity.run("WebViewFeature.openWebViewFullScreen https://example.test/media false false false false 0 false false true");
        // The cast holds because the full-screen call starts WebViewActivity, which the settle
        // inside run has already brought to the front.
        browser = (WebViewActivity) unity.frontActivity();
        webView = browser.getWebView();
        page = shadowOf(webView);
    }

    @After
    public void close()
    {
        unity.close();
    }

    /** A page's fullscreen video covers the browser and leaves when the page reports the video ended. */
    @Test
    public void fullscreenVideoLeavesWhenThePageReportsItEnded() throws Exception
    {
        FrameLayout video = new FrameLayout(browser);
        boolean[] hidden = {false};
        // The lambda stands in for the custom view callback and records whether the browser asked
        // to hide the view.
        page.getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        // A shared parent shows the video view was added beside the web view in the same
        // container.
        assertSame(webView.getParent(), video.getParent());
        // The browser injects script that reports the video's end to this handler; the shadow only
        // records the script, so the test invokes the handler itself.
        assertTrue(page.getLastEvaluatedJavascript().contains("WebViewVideoPlayHandler.onPlayVideoCompleted()"));

        Object handler = page.getJavascriptInterface("WebViewVideoPlayHandler");
        Method ended = handler.getClass().getDeclaredMethod("onPlayVideoCompleted");
        // setAccessible lets the reflective call through whatever access the method declares.
        ended.setAccessible(true);
        ended.invoke(handler);
        unity.settle();
        // Leaving fullscreen both removes the video view and calls the hide callback.
        assertNull(video.getParent());
        assertTrue(hidden[0]);
    }

    /** A page's file input opens the system picker; the picked file goes back to the page, a dismissed picker as null. */
    @Test
    public void fileChooserHandsThePickedFileToThePage() throws Exception
    {
        ShadowPackageManager packages = shadowOf(browser.getPackageManager());
        ComponentName picker = new ComponentName("com.example.files", "com.example.files.Pick");
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        filter.addDataType("image/*");
        packages.addActivityIfNotPresent(picker);
        // An app that answers GET_CONTENT for images, so the picker intent resolves to an
        // activity.
        packages.addIntentFilterForActivity(picker, filter);

        Uri[][] got = {null};
        ValueCallback<Uri[]> pageCallback = uris -> got[0] = uris;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams()
        {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent()
            {
                return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
            }
        };
        // A true answer means the browser took the request and will answer pageCallback.
        assertTrue(page.getWebChromeClient().onShowFileChooser(webView, pageCallback, params));

        ShadowActivity.IntentForResult asked = shadowOf(browser).getNextStartedActivityForResult();
        // The action must be GET_CONTENT itself, so the browser started the picker directly rather
        // than wrapping it.
        assertTrue(String.valueOf(asked.intent), Intent.ACTION_GET_CONTENT.equals(asked.intent.getAction()));
        Uri picked = Uri.parse("content://com.example.files/1");
        // receiveResult delivers the picker's answer as if the picker had returned; its data Uri
        // arrives as the array's single element.
        shadowOf(browser).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picked));
        unity.settle();
        assertArrayEquals(new Uri[]{picked}, got[0]);

        assertTrue(page.getWebChromeClient().onShowFileChooser(webView, pageCallback, params));
        asked = shadowOf(browser).getNextStartedActivityForResult();
        shadowOf(browser).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        unity.settle();
        // A cancelled result with no data must still call pageCallback, with null, which
        // overwrites the earlier pick in got.
        assertNull(got[0]);
    }
}
