/*
 * Exercises the announcement bridge after a guest login against the backend served by UnityCalls.
 * Announcements are published with AnnouncementEndpoints, requested by type and request id, and
 * then followed through Unity's start, shown, closed, finished and cancelled messages and the
 * dialog's web view. Shared state lives in AnnouncementEndpoints: published announcements and the
 * static hold latch, which a test can set to keep a request waiting.
 */
package com.ixtefen.gmsdkunity.features;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.ixtefen.sdk.android.webview.InternalWebView;
import com.ixtefen.start.UnityCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;

import backend.AnnouncementEndpoints;
import backend.LoginEndpoints;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementFeatureTest
{
    /**
     * Captures everything UnityCalls prints, so the printed URL-callback trace can be searched
     * for.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private UnityCalls unity;
    private String openId;

    @Before
    public void launch() throws Exception
    {
        unity = UnityCalls.launch(new PrintStream(printed, true));
        unity.run("SdkUnity.init true");
        unity.run("SdkUnity.overrideHost $BACKEND");
        unity.run("SdkUnity.overrideOAuthHost $BACKEND");
        unity.run("new LoginDelegate");
        unity.run("LoginDelegate.login 4");
        unity.run("wait 1500");
        String onLogin = unity.lastMessage("OnLogin");
        // Finds this run's login by matching LoginEndpoints.TOKENS keys against the OnLogin JSON
        // and takes that entry's open id; orElseThrow fails setup if no key appears.
        openId = LoginEndpoints.TOKENS.entrySet().stream().filter(e -> onLogin.contains(e.getKey()))
            .findFirst().orElseThrow().getValue().openId;
        unity.run("new AnnouncementFeature");
    }

    @After
    public void close()
    {
        // hold is static, so it is cleared to keep a later test's requests from waiting on a latch
        // left behind.
        AnnouncementEndpoints.hold = null;
        unity.close();
    }

    /**
     * Searches depth-first and returns the first InternalWebView found, or null if the tree has
     * none.
     */
    private static InternalWebView findWebView(View view)
    {
        if (view instanceof InternalWebView) return (InternalWebView) view;
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                InternalWebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void publish(int serverType, long id)
    {
        // Only the server type and the id vary; every other field is fixed, and the content is
        // Hello.
        AnnouncementEndpoints.publish(serverType, "{\"id\":" + id + ",\"navigation_bar_id\":0,\"priority\":1,"
            + "\"display_time_start\":0,\"display_time_end\":9999999999,"
            + "\"payload\":{\"title\":\"T\",\"catalog_title\":\"C\",\"cover\":\"\",\"content\":\"Hello\"}}");
    }

    /** Each type's list is requested and shown on the list's page; Unity's closeAllDialogs closes them. */
    @Test
    public void eachTypeIsRequestedAndShown() throws Exception
    {
        // Unity's type 0 is navigable (server type 0), 1 independent (1), 2 splash (2).
        for (int type = 0; type <= 2; type++)
        {
            publish(type, 100 + type);
            // The arguments are type, request id, region and locale. Request ids 10, 11 and 12
            // keep each round apart; for type 1 the expected fragment is
            // "requestId":11,"announcementType":1.
            unity.run("AnnouncementFeature.getAnnouncementList " + type + " " + (10 + type) + " SG en_US");
            unity.run("wait 500");
            String expected = "\"requestId\":" + (10 + type) + ",\"announcementType\":" + type;
            assertTrue(unity.lastMessage("OnStartRequestAnnouncementsList").contains(expected));
            assertTrue(unity.lastMessage("OnAnnouncementDialogShown"), unity.lastMessage("OnAnnouncementDialogShown").contains(expected));
            // Every type loads the same list page, keyed only by the logged-in open id.
            String url = shadowOf(findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView())).getLastLoadedUrl();
            assertTrue(url, url.equals(unity.backend().address() + "/announcement/page?open_id=" + openId));
        }
        Dialog last = ShadowDialog.getLatestDialog();
        // Only the last dialog (type 2) is checked, both for closing and for the type in the
        // closed message.
        unity.run("AnnouncementFeature.closeAllDialogs");
        assertFalse(last.isShowing());
        assertTrue(unity.lastMessage("OnAnnouncementDialogClosed").contains("\"announcementType\":2"));
    }

    /**
     * The page's "don't show again today" keeps the splash from showing again: the next request
     * finishes with the list and no dialog. A page address goes to Unity's URL callback.
     */
    @Test
    public void splashNotShownAgainToday() throws Exception
    {
        publish(2, 200);
        unity.run("AnnouncementFeature.setUnityUrlCallback x");
        unity.run("AnnouncementFeature.getAnnouncementList 2 7 SG en_US");
        unity.run("wait 500");
        Dialog dialog = ShadowDialog.getLatestDialog();
        InternalWebView webView = findWebView(dialog.getWindow().getDecorView());
        ShadowWebView page = shadowOf(webView);
        // Calls the client directly, as if the page navigated. The printed trace then shows
        // request id 7, type 2 and the URL.
        page.getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/event");
        assertTrue(printed.toString(), printed.toString().contains("UnityUrlCallback.onResult[7, 2, https://example.com/event]"));

        Object bridge = page.getJavascriptInterface("msdkAnnouncement");
        // Reflection reaches the bridge without naming its type; 200 is the announcement id
        // published above.
        bridge.getClass().getMethod("doNotShowAgain", String.class, long.class, String.class).invoke(bridge, "m1", 200L, "cb");
        unity.run("AnnouncementFeature.closeDialog 7");
        assertFalse(dialog.isShowing());
        assertTrue(unity.lastMessage("OnAnnouncementDialogClosed").contains("\"requestId\":7"));

        unity.run("AnnouncementFeature.getAnnouncementList 2 8 SG en_US");
        unity.run("wait 500");
        String finished = unity.lastMessage("OnAnnouncementRequestFinished");
        assertTrue(finished, finished.contains("\"requestId\":8") && finished.contains("\"resultCode\":0"));
        // The same latest dialog shows that request 8 finished without opening a new one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /** A request still waiting on the server is cancelled by Unity's cancelRequest. */
    @Test
    public void cancelWaitingRequest() throws Exception
    {
        publish(1, 300);
        CountDownLatch release = new CountDownLatch(1);
        // The latch is set before the request, so the endpoint waits and the cancel below arrives
        // while the request is still pending.
        AnnouncementEndpoints.hold = release;
        unity.run("AnnouncementFeature.getAnnouncementList 1 9 SG en_US");
        unity.run("AnnouncementFeature.cancelRequest 9");
        // Releasing only after cancelling makes the server's reply arrive late; Unity must still
        // get the cancellation.
        release.countDown();
        unity.settle();
        assertTrue(unity.lastMessage("OnRequestAnnouncementCancelled").contains("\"requestId\":9"));
        // The start message is still sent for a request that was later cancelled.
        assertNotNull(unity.lastMessage("OnStartRequestAnnouncementsList"));
    }
}
