/*
 * Runs Facebook login, sharing, invites and game messages through the bridge with the Facebook app
 * absent. Each flow either starts Facebook's own activity, which cancelFacebook then ends, or
 * reports at once that an app is needed. All Unity messages are read with lastMessage. The login
 * tests also check how a Facebook token already held by the SDK is exchanged at the backend, which
 * FacebookEndpoints is installed to answer.
 */
package com.ixtefen.gmsdkunity.features;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.ixtefen.start.UnityCalls;

import backend.FacebookEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Facebook (3) with no Facebook app: login, a wall share and an invite reach Facebook's own activity; a cancel handed back reaches Unity. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
    /**
     * The exact JSON Unity gets for a cancel; the share and invite tests compare against it whole.
     */
    private static final String CANCELLED = "{\"resultCode\":1002,\"message\":\"The user canceled the request\"}";

    private UnityCalls unity;

    @Before
    public void launch() throws Exception
    {
        unity = UnityCalls.launch(System.out);
        unity.run("SdkUnity.init true");
        unity.run("SdkUnity.overrideHost $BACKEND");
        unity.run("SdkUnity.overrideOAuthHost $BACKEND");
    }

    @After
    public void close()
    {
        unity.close();
    }

    /**
     * Facebook's activity was started; the SDK's proxy gets it cancelled. Back closes Facebook's web
     * dialog and the start hands its result to the proxy; Facebook's login part ends at once
     * (Robolectric names no caller), so the proxy gets a plain cancel.
     */
    private void cancelFacebook(boolean dialog) throws Exception
    {
        // Each caller must first have made the bridge start FacebookActivity; any other component
        // fails here.
        Intent facebook = unity.lastStarted();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        // Web-dialog flows are ended with back. The login flow instead gets RESULT_CANCELED on the
        // front activity, then settle.
        if (dialog)
        {
            unity.run("back");
            return;
        }
        shadowOf(unity.frontActivity()).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        unity.settle();
    }

    @Test
    public void loginReachesFacebookAndACancelReportsOnLogin() throws Exception
    {
        unity.run("new LoginDelegate");
        unity.run("LoginDelegate.login 3");
        cancelFacebook(false);
        String onLogin = unity.lastMessage("OnLogin");
        assertTrue(onLogin, onLogin.contains("\"resultCode\":1002"));
    }

    /** A Facebook sign-in already held is exchanged at the backend; one it did not issue is dropped. */
    @Test
    public void heldFacebookTokenIsExchangedAndAnUnknownOneIsDropped() throws Exception
    {
        // The backend accepts fb-user-token as Facebook user 1001 once that token is registered.
        FacebookEndpoints.install(unity.backend());
        FacebookEndpoints.FACEBOOK_TOKENS.put("fb-user-token", "1001");
        unity.run("new LoginDelegate");
        // The token is set before login, so login 3 uses it instead of starting Facebook's
        // activity.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-user-token", FacebookSdk.getApplicationId(), "1001",
            null, null, null, null, null, null, null));
        unity.run("LoginDelegate.login 3");
        String onLogin = unity.lastMessage("OnLogin");
        // The open id comes back as "facebook-" plus the Facebook user id, here facebook-1001.
        assertTrue(onLogin, onLogin.contains("\"resultCode\":0") && onLogin.contains("\"openId\":\"facebook-1001\""));

        unity.run("LoginDelegate.logout");
        // stale-token is not registered with the backend, so this login fails with 3005 and the
        // held token is cleared.
        AccessToken.setCurrentAccessToken(new AccessToken("stale-token", FacebookSdk.getApplicationId(), "1001",
            null, null, null, null, null, null, null));
        unity.run("LoginDelegate.login 3");
        onLogin = unity.lastMessage("OnLogin");
        assertTrue(onLogin, onLogin.contains("\"resultCode\":3005"));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void wallLinkReachesFacebookAndACancelReportsOnShareCallback() throws Exception
    {
        unity.run("FacebookShare.shareLinkToFacebookWall https://example.com \"Look\" \"#game\"");
        cancelFacebook(true);
        assertEquals(CANCELLED, unity.lastMessage("OnShareCallback"));
    }

    @Test
    public void reelsWithoutTheFacebookAppReportsItNotInstalled() throws Exception
    {
        // Called directly, not through run, because it takes a byte array.
        FacebookShare.shareVideoToFacebookReels("/no/such.mp4", new byte[]{1});
        unity.settle();
        assertEquals("{\"resultCode\":1000,\"message\":\"The application is not installed\"}",
            unity.lastMessage("OnShareCallback"));
    }

    /** A Messenger link needs Messenger; wall photos need Facebook's app, which no web dialog replaces. */
    @Test
    public void sharesThatNeedAnAppSayWhyWithoutIt() throws Exception
    {
        unity.run("FacebookShare.shareLinkToFacebookMessenger https://example.com");
        assertEquals("{\"resultCode\":1000,\"message\":\"The application is not installed\"}",
            unity.lastMessage("OnShareCallback"));
        // Called directly with a path that does not exist; only the result code 1001 is checked.
        FacebookShare.shareImagesToFacebookWall("caption", "/no/such.png");
        unity.settle();
        assertTrue(unity.lastMessage("OnShareCallback"), unity.lastMessage("OnShareCallback").contains("\"resultCode\":1001"));
    }

    @Test
    public void inviteReachesFacebookAndACancelReportsOnInviteFriends() throws Exception
    {
        unity.run("FacebookShare.inviteFriends \"Play\" \"Join me\" \"\" \"\"");
        cancelFacebook(true);
        assertEquals(CANCELLED, unity.lastMessage("OnInviteFriends"));
    }

    @Test
    public void gameMessageToAFriendReachesFacebookAndACancelReportsIt() throws Exception
    {
        // Called directly with a list of friend ids; settle lets the launch happen before
        // cancelFacebook reads lastStarted.
        FacebookShare.sendGameMessageToFriends(java.util.Collections.singletonList("1002"), "Play", "Join me", "", "level=3");
        unity.settle();
        cancelFacebook(true);
        String sent = unity.lastMessage("OnSendGameMessageToFriends");
        assertTrue(sent, sent.contains("\"resultCode\":1002"));
    }
}
