/*
 * Drives the registration form feature through Robolectric. Setup logs in with platform 4, keeps
 * the access token named in OnLogin and creates the feature, and close() ends the session after
 * each test. Form tests open the dialog through openForm and find its InternalWebView in the decor
 * view. They play the page's part by invoking methods of the msdkRegistrationForm JavaScript
 * interface through reflection. Outcomes are read as the last message Unity got under each
 * callback name.
 */
package com.ixtefen.gmsdkunity.features;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtefen.sdk.android.webview.InternalWebView;
import com.ixtefen.start.UnityCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import backend.LoginEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationFormFeatureTest
{
    /**
     * Session opened in launch() and closed in close(), so each test gets a new one.
     */
    private UnityCalls unity;
    /**
     * Access token from the login in launch(); the form URL must carry it.
     */
    private String token;

    @Before
    public void launch() throws Exception
    {
        unity = UnityCalls.launch(System.out);
        unity.run("SdkUnity.init true");
        unity.run("SdkUnity.overrideHost $BACKEND");
        unity.run("SdkUnity.overrideOAuthHost $BACKEND");
        unity.run("new LoginDelegate");
        unity.run("LoginDelegate.login 4");
        unity.run("wait 1500");
        String onLogin = unity.lastMessage("OnLogin");
        // OnLogin holds the token only as text, so the token is the first key of
        // LoginEndpoints.TOKENS found inside that message; orElseThrow fails setup when no key
        // matches.
        token = LoginEndpoints.TOKENS.keySet().stream().filter(onLogin::contains).findFirst().orElseThrow();
        unity.run("new RegistrationFormFeature");
    }

    @After
    public void close()
    {
        unity.close();
    }

    /**
     * Depth-first search of a view tree, checking the view itself and then each child in index
     * order; returns the first InternalWebView met, or null if the tree has none.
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

    /**
     * Opens the form for VN and en_US and waits for the page. Fails unless Unity heard
     * OnRegistrationFormDialogShown and Robolectric's latest dialog is showing.
     */
    private Dialog openForm() throws Exception
    {
        unity.run("RegistrationFormFeature.openForm VN en_US true");
        unity.run("wait 1500");
        assertNotNull(unity.lastMessage("OnRegistrationFormDialogShown"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The form page gets the player's token; the page asks for the requirement and exits identified. */
    @Test
    public void openFormLoadsThePageAndReportsItsResult() throws Exception
    {
        InternalWebView webView = findWebView(openForm().getWindow().getDecorView());
        ShadowWebView page = shadowOf(webView);
        String url = page.getLastLoadedUrl();
        // The checks fix the query order: the token, then region VN, then app_id, whose value is
        // not checked, and the locale last.
        assertTrue(url, url.startsWith(unity.backend().address() + "/registration/form?access_token=" + token + "&region=VN&app_id=")
            && url.endsWith("&locale=en_US"));

        Object form = page.getJavascriptInterface("msdkRegistrationForm");
        // The interface's class is not visible to the test, so getRequirement is called through
        // reflection; its answer is delivered as JavaScript evaluated on the page and read after
        // the wait.
        form.getClass().getMethod("getRequirement", String.class, String.class).invoke(form, "m1", "onRequirement");
        unity.run("wait 1000");
        // The requirement JSON sits inside the script as an escaped string, hence the
        // backslash-escaped quotes.
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().contains("\\\"gov_min_age\\\":18"));

        form.getClass().getMethod("onExit", boolean.class, boolean.class, String.class).invoke(form, false, true, "");
        unity.settle();
        assertNotNull(unity.lastMessage("OnRegistrationFormDialogClosed"));
        String result = unity.lastMessage("OnRegistrationFormResult");
        assertTrue(result, result.contains("\"hasUserIdentified\":true") && result.contains("\"wasFormDisplayed\":true")
            && result.contains("\"govMinimumAge\":18"));
    }

    /** Unity's closeForm closes the open form. */
    @Test
    public void closeFormClosesTheDialog() throws Exception
    {
        Dialog dialog = openForm();
        unity.run("RegistrationFormFeature.closeForm");
        assertFalse(dialog.isShowing());
        assertNotNull(unity.lastMessage("OnRegistrationFormDialogClosed"));
    }

    /** A page that fails to load is covered by the error overlay, whose Close counts down and closes the form. */
    @Test
    public void loadErrorShowsTheOverlayThatClosesTheForm() throws Exception
    {
        Dialog dialog = openForm();
        InternalWebView webView = findWebView(dialog.getWindow().getDecorView());
        // Reports a failed load straight on the web view.
        webView.notifyLoadError();
        unity.settle();
        assertEquals(View.GONE, webView.getVisibility());
        TextView close = dialog.getWindow().getDecorView().findViewById(com.ixtefen.sdk.android.webview.ui.R.id.btn_close);
        assertEquals("Close (5s)", close.getText().toString());
        // Seven idle seconds on the main looper run past the five-second countdown shown on the
        // button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        unity.settle();
        assertFalse(dialog.isShowing());
        assertNotNull(unity.lastMessage("OnRegistrationFormDialogClosed"));
    }

    /** VN's legacy endpoint has no status: the SDK gives an unidentified player UNVERIFIED (4). */
    @Test
    public void verificationInfoOfAnUnidentifiedPlayer() throws Exception
    {
        // Uses only the login from launch(); no form is opened first.
        unity.run("RegistrationFormFeature.getUserVerificationInfo VN");
        unity.run("wait 1000");
        String info = unity.lastMessage("OnGetUserVerificationInfo");
        assertTrue(info, info.contains("\"status\":4") && info.contains("\"resultCode\":0"));
    }
}
