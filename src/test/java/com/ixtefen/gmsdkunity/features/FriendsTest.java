package com.ixtefen.gmsdkunity.features;

import com.ixtefen.start.UnityCalls;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.ShareEndpoints;

import static org.junit.Assert.assertEquals;

/**
 * J1: a logged-in player's friend groups and friends' infos from the backend reach Unity. Runs once
 * the login chain (LoginDelegate) and the bridge's Friends are in the build; skipped before.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest
{
    private UnityCalls unity;

    @Before
    public void launch() throws Exception
    {
        Assume.assumeTrue(inBuild("com.ixtefen.gmsdkunity.LoginDelegate") && inBuild("com.ixtefen.gmsdkunity.features.Friends"));
        unity = UnityCalls.launch(System.out);
        unity.run("SdkUnity.init true");
        unity.run("SdkUnity.overrideHost $BACKEND");
        unity.run("SdkUnity.overrideOAuthHost $BACKEND");
    }

    @After
    public void close()
    {
        if (unity != null)
        {
            unity.close();
        }
    }

    private static boolean inBuild(String name)
    {
        try
        {
            Class.forName(name);
            return true;
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }

    @Test
    public void friendGroupsAndInfosAfterAGuestLogin() throws Exception
    {
        ShareEndpoints.addFriend(3, "fb-1", 1001, "Ann", true);
        ShareEndpoints.addFriend(3, "fb-2", 1002, "Bob", false);
        unity.run("new LoginDelegate");
        unity.run("LoginDelegate.login 4");
        unity.run("wait 1500");

        unity.run("Friends.loadInGameFriendGroups");
        unity.run("wait 500");
        assertEquals("{\"data\":[{\"platform\":3,\"friends\":[\"fb-1\"],\"uids\":[1001]}],\"resultCode\":0}",
            unity.lastMessage("OnLoadInGameFriendGroups"));
        unity.run("Friends.loadFriendsInfo [\"fb-2\"]");
        unity.run("wait 500");
        assertEquals("{\"data\":[{\"platform\":3,\"uid\":\"fb-2\",\"nickname\":\"Bob\",\"icon\":\"\",\"gender\":0}],\"resultCode\":0}",
            unity.lastMessage("OnLoadFriendsInfo"));
    }
}
