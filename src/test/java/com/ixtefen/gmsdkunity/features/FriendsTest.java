/*
 * Checks that, after a guest login against the backend served by UnityCalls, Friends returns the
 * player's friend groups and the infos of listed friends as exact JSON.
 */
package com.ixtefen.gmsdkunity.features;

import com.ixtefen.start.UnityCalls;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        // Skips the whole class, rather than failing it, when either class cannot be loaded.
        Assume.assumeTrue(inBuild("com.ixtefen.gmsdkunity.LoginDelegate") && inBuild("com.ixtefen.gmsdkunity.features.Friends"));
        unity = UnityCalls.launch(System.out);
        unity.run("SdkUnity.init true");
        unity.run("SdkUnity.overrideHost $BACKEND");
        unity.run("SdkUnity.overrideOAuthHost $BACKEND");
    }

    @After
    public void close()
    {
        // unity stays null when the assumption above skips setup, so close must not call it.
        if (unity != null)
        {
            unity.close();
        }
    }

    private static boolean inBuild(String name)
    {
        try
        {
            // Class.forName also initializes the class. Only ClassNotFoundException counts as
            // absent; other errors still propagate.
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
        unity.run("new LoginDelegate");
        unity.run("LoginDelegate.login 4");
        unity.run("wait 1500");

        unity.run("Friends.loadInGameFriendGroups");
        unity.run("wait 500");
        // Groups come per platform (3 and 5), each with friend ids and numeric uids, in this
        // order.
        assertEquals("{\"data\":[{\"platform\":3,\"friends\":[\"fb-1001\"],\"uids\":[1001]},"
            + "{\"platform\":5,\"friends\":[\"vk-2001\"],\"uids\":[2001]}],\"resultCode\":0}",
            unity.lastMessage("OnLoadInGameFriendGroups"));
        // fb-9999 is unknown to the backend and is left out of the reply; the others keep the
        // request's order.
        unity.run("Friends.loadFriendsInfo [\"fb-1002\",\"vk-2001\",\"fb-9999\"]");
        unity.run("wait 500");
        assertEquals("{\"data\":[{\"platform\":3,\"uid\":\"fb-1002\",\"nickname\":\"Bob\",\"icon\":\"\",\"gender\":0},"
            + "{\"platform\":5,\"uid\":\"vk-2001\",\"nickname\":\"Cleo\",\"icon\":\"\",\"gender\":0}],\"resultCode\":0}",
            unity.lastMessage("OnLoadFriendsInfo"));
    }
}
