package com.ixtefen.gmsdkunity;

import com.ixtefen.start.UnityCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BindDelegateTest
{
    private UnityCalls unity;

    @Before
    public void launch() throws Exception
    {
        unity = UnityCalls.launch(System.out);
        unity.run("SdkUnity.init true");
        unity.run("SdkUnity.overrideHost $BACKEND");
        unity.run("SdkUnity.overrideOAuthHost $BACKEND");
        unity.run("new LoginDelegate");
    }

    @After
    public void close()
    {
        unity.close();
    }

    @Test
    public void aGuestHasNoPlatformBindingInfoAndANoPlatformBindIsRefused() throws Exception
    {
        unity.run("LoginDelegate.login 4");
        unity.run("wait 1500");
        unity.run("BindDelegate.getPlatformBindingInfo");
        String info = unity.lastMessage("OnGetPlatformBindingInfoResult");
        assertTrue(info, info.contains("\"resultCode\":3008"));
        unity.run("BindDelegate.getPlatformBindingToken 0");
        String token = unity.lastMessage("OnGetPlatformBindingTokenResult");
        assertTrue(token, token.contains("\"resultCode\":") && !token.contains("\"resultCode\":0"));
        unity.run("BindDelegate.onBindGuestSuccess");
        assertTrue(unity.lastMessage("OnBindGuestSuccess").contains("\"resultCode\":0"));
    }
}
