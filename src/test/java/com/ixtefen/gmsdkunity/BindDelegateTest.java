package com.ixtefen.gmsdkunity;

import com.ixtefen.start.UnityCalls;

import backend.LoginEndpoints;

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

    /** A guest binding token is the login chain's token from the stand-in; Google has no sign-in here and says so. */
    @Test
    public void aGuestBindingTokenIsIssuedByTheBackendAndGoogleReportsItsError() throws Exception
    {
        unity.run("LoginDelegate.login 4");
        unity.run("wait 1500");
        String login = unity.lastMessage("OnLogin");
        unity.run("BindDelegate.getGuestBindingTokenV2 4");
        unity.run("wait 1500");
        String bind = unity.lastMessage("OnGetGuestBindingTokenResult");
        String token = bind.replaceAll(".*\"accessToken\":\"([^\"]+)\".*", "$1");
        assertTrue(bind, bind.contains("\"resultCode\":0") && LoginEndpoints.TOKENS.containsKey(token) && !login.contains(token));

        unity.run("BindDelegate.getGuestBindingToken 8");
        unity.run("wait 1000");
        assertTrue(unity.lastMessage("OnGetGuestBindingTokenResult").contains("\"resultCode\":3000"));
        // A failed bind sign-in leaves the guest's own login in place.
        Object record = unity.run("LoginDelegate.getLoginRecord");
        assertTrue(String.valueOf(record), String.valueOf(record).contains(login.replaceAll(".*\"accessToken\":\"([^\"]+)\".*", "$1")));
    }
}
