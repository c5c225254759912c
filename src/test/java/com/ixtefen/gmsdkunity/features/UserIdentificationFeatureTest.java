/*
 * Tests the user identification feature against the backend set in launch(), where the feature is
 * created before any login. Tests that need a player call login() first, which keeps the player's
 * openId. That id keys the entries seeded into FormEndpoints.CLOSE_TIMES and FormEndpoints.RECORDS
 * as openId|region before the feature is asked. The form test reaches the dialog's web view as the
 * registration form tests do and ends it through the page's onExit.
 */
package com.ixtefen.gmsdkunity.features;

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

import backend.FormEndpoints;
import backend.LoginEndpoints;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserIdentificationFeatureTest
{
    private UnityCalls unity;
    /**
     * Set by login(); null in tests that do not log in.
     */
    private String openId;

    @Before
    public void launch() throws Exception
    {
        unity = UnityCalls.launch(System.out);
        unity.run("SdkUnity.init true");
        unity.run("SdkUnity.overrideHost $BACKEND");
        unity.run("SdkUnity.overrideOAuthHost $BACKEND");
        // Created before any login, so the requirement and fake age range tests run with no player
        // signed in.
        unity.run("new UserIdentificationFeature");
    }

    @After
    public void close()
    {
        unity.close();
    }

    /** The identification service the SDK lists for its regions answers the region's form requirement. */
    @Test
    public void formRequirementComesFromTheRegistrationService() throws Exception
    {
        unity.run("UserIdentificationFeature.getIdentificationFormRequirement BR");
        unity.run("wait 1000");
        String requirement = unity.lastMessage("OnGetIdentificationFormRequirement");
        assertTrue(requirement, requirement.contains("\"isRequired\":true") && requirement.contains("\"govMinimumAge\":18")
            && requirement.contains("\"resultCode\":0"));
    }

    /** Signs the player in (guest). */
    private void login() throws Exception
    {
        unity.run("new LoginDelegate");
        unity.run("LoginDelegate.login 4");
        unity.run("wait 1500");
        String onLogin = unity.lastMessage("OnLogin");
        // Finds the TOKENS entry whose key appears in OnLogin and keeps its openId; orElseThrow
        // fails the test when none matches.
        openId = LoginEndpoints.TOKENS.entrySet().stream().filter(e -> onLogin.contains(e.getKey()))
            .findFirst().orElseThrow().getValue().openId;
    }

    /**
     * Depth-first search through the view and its children in index order; returns the first
     * InternalWebView found, or null.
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

    /** The form is shown, the page answers identified and closes it. */
    @Test
    public void requestIdentificationShowsTheFormThePageAnswers() throws Exception
    {
        login();
        // Locale vi_VN with the flag true shows the form after the wait.
        unity.run("UserIdentificationFeature.requestIdentification vi_VN true");
        unity.run("wait 1000");
        assertNotNull(unity.lastMessage("OnUserIdentificationFormShown"));
        InternalWebView webView = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        Object form = shadowOf(webView).getJavascriptInterface("msdkRegistrationForm");
        // Invoked through reflection on the page's interface object with false, true and an empty
        // string.
        form.getClass().getMethod("onExit", boolean.class, boolean.class, String.class).invoke(form, false, true, "");
        unity.settle();
        String result = unity.lastMessage("OnUserIdentificationFormResult");
        assertTrue(result, result.contains("\"hasUserIdentified\":true") && result.contains("\"wasFormDisplayed\":true"));
        assertNotNull(unity.lastMessage("OnUserIdentificationFormClosed"));
        // ShadowDialog still returns the closed dialog, so isShowing is what shows it closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The play window's info comes back, and when its end passes Unity hears the time limit is reached. */
    @Test
    public void antiAddictionTimeLimitReached() throws Exception
    {
        login();
        // The close time is in epoch seconds, two seconds ahead: a clock at 1000 gives 1002, which
        // the 3000 ms wait then passes.
        FormEndpoints.CLOSE_TIMES.put(openId + "|VN", System.currentTimeMillis() / 1000 + 2);
        unity.run("UserIdentificationFeature.getAntiAddictionInfo VN");
        // Read without a wait, right after run returns.
        String info = unity.lastMessage("OnGetAntiAddictionInfoResult");
        assertTrue(info, info.contains("\"isPlayable\":true") && info.contains("\"resultCode\":0"));
        unity.run("wait 3000");
        unity.settle();
        assertNotNull(unity.lastMessage("OnGetAntiAddictionInfoTimeLimitReached"));
    }

    /** An identified player's verification status reaches Unity as its number (VERIFIED_SUCCESS = 1). */
    @Test
    public void verificationInfoOfAnIdentifiedPlayer() throws Exception
    {
        login();
        // Seeding the BR record as identified makes the verification answer status 1 with age
        // group ADULT.
        FormEndpoints.RECORDS.put(openId + "|BR", "identified");
        unity.run("UserIdentificationFeature.getUserVerificationInfo BR");
        String info = unity.lastMessage("OnGetUserVerificationInfoResult");
        assertTrue(info, info.contains("\"status\":1") && info.contains("\"ageGroup\":\"ADULT\""));
    }

    /**
     * A fake age range is taken only by a service that accepts one, and none is listed: a region
     * no service supports still answers unsupported.
     */
    @Test
    public void aFakeAgeRangeAnswersTheNextRequestAndAnUnsupportedRegionAnError() throws Exception
    {
        // Arguments 1, 18 and -1 come back as verificationStatus 1 and ageLower 18 with no
        // ageUpper field, so -1 leaves the upper bound out.
        unity.run("UserIdentificationFeature.setFakeAgeRangeResult 1 18 -1");
        // en_SG is answered with Unsupported region and 1001 even though a fake result is set.
        unity.run("UserIdentificationFeature.requestIdentification en_SG false");
        String result = unity.lastMessage("OnUserIdentificationAgeRangeResult");
        assertTrue(result, result.contains("Unsupported region") && result.contains("\"resultCode\":1001"));
        unity.run("UserIdentificationFeature.requestIdentification vi_VN true");
        result = unity.lastMessage("OnUserIdentificationAgeRangeResult");
        assertTrue(result, result.contains("\"verificationStatus\":1") && result.contains("\"ageLower\":18")
            && !result.contains("ageUpper") && result.contains("\"resultCode\":0"));
        // The vi_VN request was answered from the fake result without showing any form.
        assertNull(unity.lastMessage("OnUserIdentificationFormShown"));
    }
}
