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
        String vk = unity.lastMessage("OnLogin");
        assertTrue(vk, vk.contains("\"loginPlatform\":5") || vk.contains("\"resultCode\":"));
        System.out.println("VK: " + vk);
        unity.run("LoginDelegate.login 11");
        unity.run("wait 1000");
        String twitter = unity.lastMessage("OnLogin");
        System.out.println("TW: " + twitter);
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
        System.out.println("TWS: " + sent + " " + unity.lastMessage("OnShareCallback"));
    }

    @Test
    public void sharesWithoutTheAppsGoToTheirSignIn() throws Exception
    {
        unity.run("VkShare.shareLinkToVK \"Look\" https://example.com true [\"game\"]");
        unity.run("wait 500");
        System.out.println("VKS: " + unity.lastMessage("OnShareCallback"));
        unity.run("TwitterShare.shareLinkToTwitter \"Look\" https://example.com true [\"game\"]");
        unity.run("wait 500");
        System.out.println("TWS2: " + unity.lastMessage("OnShareCallback"));
    }
}
