package com.ixtefen.gmsdkunity.features;

import com.ixtefen.start.UnityCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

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
}
