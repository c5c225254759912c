package com.ixtefen.gmsdkunity.features;

import com.ixtefen.start.UnityCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Twitter (11) and VK (5): login reaches the platform part; shares reach the app or the sign-in. */
@RunWith(RobolectricTestRunner.class)
public class TwitterVkTest
{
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

    @Test
    public void vkAndTwitterLoginsReportTheirOutcome() throws Exception
    {
        unity.run("new LoginDelegate");
        unity.run("LoginDelegate.login 5");
        unity.run("wait 1000");
        // no VK app or VK sign-in server here: the VK SDK reports the sign-in closed
        String vk = unity.lastMessage("OnLogin");
        assertTrue(vk, vk.contains("\"resultCode\":1002"));
        unity.run("LoginDelegate.login 11");
        unity.run("wait 1000");
        // no Twitter app for single sign-on; the web sign-in's token request finds no Twitter server
        String twitter = unity.lastMessage("OnLogin");
        assertTrue(twitter, twitter.contains("\"resultCode\":3000"));
    }

    @Test
    public void twitterLinkGoesToTheTwitterComposer() throws Exception
    {
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(twitter);
        ComponentName composer = new ComponentName("com.twitter.android", "com.twitter.composer.ComposerActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(composer);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(composer, send);

        unity.run("TwitterShare.shareLinkToTwitter \"Look\" https://example.com true [\"game\"]");
        unity.run("wait 500");
        Intent sent = unity.lastStarted();
        assertEquals(composer, sent.getComponent());
        assertEquals("Look", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("{\"resultCode\":0,\"message\":\"Success\"}", unity.lastMessage("OnShareCallback"));
    }

    @Test
    public void sharesWithoutTheAppsGoToTheirSignIn() throws Exception
    {
        unity.run("VkShare.shareLinkToVK \"Look\" https://example.com true [\"game\"]");
        unity.run("wait 500");
        assertEquals("{\"resultCode\":1002,\"message\":\"The user canceled the request\"}", unity.lastMessage("OnShareCallback"));
        unity.run("TwitterShare.shareLinkToTwitter \"Look\" https://example.com true [\"game\"]");
        unity.run("wait 500");
        assertEquals("{\"resultCode\":3000,\"message\":\"Login failed\"}", unity.lastMessage("OnShareCallback"));
    }

    @Test
    public void signedInTwitterShareGoesThroughTheDialog() throws Exception
    {
        unity.run("TwitterShare.shareLinkToTwitter \"Look\" https://example.com true [\"game\"]");
        // a signed-in Twitter user: the kit stand-in keeps the session
        com.twitter.sdk.android.core.TwitterCore.getInstance().getSessionManager().setActiveSession(
            new com.twitter.sdk.android.core.TwitterSession(new com.twitter.sdk.android.core.TwitterAuthToken("t", "s"), 1, "player"));
        unity.run("TwitterShare.shareLinkToTwitter \"Look\" https://example.com true [\"game\"]");
        unity.run("wait 1500");
        unity.run("press sendButton");
        unity.run("wait 1500");
        // the dialog's post goes to Twitter's API, which cannot be reached here
        assertEquals("{\"resultCode\":1005,\"message\":\"Server error\"}", unity.lastMessage("OnShareCallback"));
    }
}
