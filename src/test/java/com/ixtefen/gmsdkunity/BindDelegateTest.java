/*
 * Exercises account binding through the Unity call bridge against the local backend, whose address
 * setup gives to both SDK hosts. Each test logs in first, as a guest on platform 4 or as a
 * Facebook user on 3. It then asks the bind delegate for binding info or tokens and reads the
 * replies by Unity message name. The server-side bind is posted straight to the backend, as the
 * game's server would, before the delegate is told the bind completed, succeeded or failed. State
 * is shared through the backend's static token maps and the Facebook SDK's current access token,
 * which close clears.
 */
package com.ixtefen.gmsdkunity;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.ixtefen.start.UnityCalls;

import backend.FacebookEndpoints;
import backend.LoginEndpoints;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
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
        // Clears the Facebook SDK's static current token, so a sign-in held by one test doesn't
        // carry into the next.
        AccessToken.setCurrentAccessToken(null);
        unity.close();
    }

    @Test
    public void aGuestHasNoPlatformBindingInfoAndANoPlatformBindIsRefused() throws Exception
    {
        unity.run("LoginDelegate.login 4");
        // The guest login answers asynchronously, and this wait gives the backend round trips time
        // before later calls depend on the login.
        unity.run("wait 1500");
        unity.run("BindDelegate.getPlatformBindingInfo");
        String info = unity.lastMessage("OnGetPlatformBindingInfoResult");
        // A guest has no platform binding info, so the reply carries code 3008 instead of a list.
        assertTrue(info, info.contains("\"resultCode\":3008"));
        // Asked for a binding token on platform 0, the delegate must answer with some result code
        // other than 0.
        unity.run("BindDelegate.getPlatformBindingToken 0");
        String token = unity.lastMessage("OnGetPlatformBindingTokenResult");
        assertTrue(token, token.contains("\"resultCode\":") && !token.contains("\"resultCode\":0"));
        // Even with no bind done, the guest-bind success call reports code 0.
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
        // Same extraction as accessToken(): the greedy pattern keeps the value of the last
        // accessToken field.
        String token = bind.replaceAll(".*\"accessToken\":\"([^\"]+)\".*", "$1");
        // The binding token must be one the backend issued, and it must differ from the token of
        // the guest's own login.
        assertTrue(bind, bind.contains("\"resultCode\":0") && LoginEndpoints.TOKENS.containsKey(token) && !login.contains(token));

        // Platform 8 has no sign-in client in this run, so the bind token request fails with code
        // 3000.
        unity.run("BindDelegate.getGuestBindingToken 8");
        unity.run("wait 1000");
        assertTrue(unity.lastMessage("OnGetGuestBindingTokenResult").contains("\"resultCode\":3000"));
        // A failed bind sign-in leaves the guest's own login in place.
        Object record = unity.run("LoginDelegate.getLoginRecord");
        assertTrue(String.valueOf(record), String.valueOf(record).contains(login.replaceAll(".*\"accessToken\":\"([^\"]+)\".*", "$1")));
    }

    /** Facebook holds a sign-in of this user (as FacebookTest does). */
    private void holdFacebook(String token, String user)
    {
        // Puts the token-to-user pair in the backend's Facebook map and makes the same token the
        // SDK's current one, so both sides see the same user. The remaining null arguments leave
        // permissions, source and dates to the SDK's defaults.
        FacebookEndpoints.FACEBOOK_TOKENS.put(token, user);
        AccessToken.setCurrentAccessToken(new AccessToken(token, FacebookSdk.getApplicationId(), user,
            null, null, null, null, null, null, null));
    }

    private static String accessToken(String message)
    {
        // Greedy .* picks the last accessToken field. For example,
        // {"accessToken":"t1","resultCode":0} gives t1. A message with no such field comes back
        // whole, because replaceAll finds no match.
        return message.replaceAll(".*\"accessToken\":\"([^\"]+)\".*", "$1");
    }

    /** The game's server binds the tokens Unity got (the bridge hands them to the game, which binds). */
    private String gameServerPost(String path, String form) throws Exception
    {
        // Posts the form to the backend address plus path. setDoOutput turns the request into a
        // POST, and getInputStream throws on an error status, so a refused bind fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(unity.backend().address() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A Facebook player: a second Facebook account's binding token, bound by the game's server, shows in the binding info. */
    @Test
    public void aFacebookPlayerBindsAPlatformAccountAndSeesItInTheBindingInfo() throws Exception
    {
        // The Facebook endpoints are installed per test on the backend the bridge started.
        FacebookEndpoints.install(unity.backend());
        holdFacebook("fb-bind-1001", "1001");
        unity.run("LoginDelegate.login 3");
        String login = unity.lastMessage("OnLogin");
        unity.run("BindDelegate.getPlatformBindingInfo");
        String info = unity.lastMessage("OnGetPlatformBindingInfoResult");
        // Before any bind, no accounts are bound and four platforms are offered for binding.
        assertTrue(info, info.contains("\"boundedAccounts\":[]") && info.contains("\"availablePlatforms\":[5,8,11,14]"));

        // Switching the current Facebook token to user 1002 makes the next binding token belong to
        // a second account, facebook-1002.
        holdFacebook("fb-bind-1002", "1002");
        unity.run("BindDelegate.getPlatformBindingToken 3");
        String bind = unity.lastMessage("OnGetPlatformBindingTokenResult");
        assertTrue(bind, bind.contains("\"resultCode\":0") && bind.contains("\"openId\":\"facebook-1002\"")
            && LoginEndpoints.TOKENS.containsKey(accessToken(bind)));
        // The player's login token goes in as the main token and the binding token as the
        // secondary one, the way the game's server would bind them.
        assertTrue(gameServerPost("/bind/app/platform/create", "access_token=" + accessToken(login)
            + "&secondary_access_token=" + accessToken(bind)).contains("\"result\":0"));
        unity.run("BindDelegate.onBindPlatformCompleted");

        unity.run("BindDelegate.getPlatformBindingInfo");
        info = unity.lastMessage("OnGetPlatformBindingInfoResult");
        // After the bind, an entry for platform 3 with a nonzero creation time appears, the
        // offered platforms stay the same, and the player's own login record is unchanged.
        assertTrue(info, info.contains("\"platform\":3,") && !info.contains("\"createTime\":0") && info.contains("\"availablePlatforms\":[5,8,11,14]"));
        assertTrue(String.valueOf(unity.run("LoginDelegate.getLoginRecord")).contains(accessToken(login)));

        // The server no longer knows the session: its error reaches Unity, not an empty list.
        LoginEndpoints.TOKENS.remove(accessToken(login));
        // Removing the login token from the backend's map is all it takes to end the session here.
        unity.run("BindDelegate.getPlatformBindingInfo");
        info = unity.lastMessage("OnGetPlatformBindingInfoResult");
        assertTrue(info, info.contains("error_token") && !info.contains("boundedAccounts"));
    }

    /** A guest bound into a Facebook account: the Facebook binding token, the game's server bind, then the Facebook session is the player's. */
    @Test
    public void aGuestBoundToFacebookContinuesAsTheFacebookAccount() throws Exception
    {
        FacebookEndpoints.install(unity.backend());
        unity.run("LoginDelegate.login 4");
        unity.run("wait 1500");
        // The guest's token is kept so it can be passed below as guest_access_token.
        String guest = accessToken(unity.lastMessage("OnLogin"));
        holdFacebook("fb-guest-1003", "1003");
        unity.run("BindDelegate.getGuestBindingToken 3");
        String bind = unity.lastMessage("OnGetGuestBindingTokenResult");
        assertTrue(bind, bind.contains("\"resultCode\":0") && bind.contains("\"openId\":\"facebook-1003\""));
        // The guest bind posts the Facebook binding token as the main token, with the guest's
        // token beside it.
        assertTrue(gameServerPost("/game/guest/bind", "access_token=" + accessToken(bind)
            + "&guest_access_token=" + guest).contains("\"result\":0"));

        unity.run("BindDelegate.onBindGuestSuccess");
        assertTrue(unity.lastMessage("OnBindGuestSuccess").contains("\"resultCode\":0"));
        // After the success call, the login record holds the Facebook binding token and no guest
        // uid is reported.
        assertTrue(String.valueOf(unity.run("LoginDelegate.getLoginRecord")).contains(accessToken(bind)));
        assertEquals("", String.valueOf(unity.run("LoginDelegate.getGuestUID")));
    }

    /** A guest bind the game gave up on: the Facebook bind session is dropped and the guest stays the player. */
    @Test
    public void aFailedGuestBindDropsTheFacebookSessionAndKeepsTheGuest() throws Exception
    {
        FacebookEndpoints.install(unity.backend());
        unity.run("LoginDelegate.login 4");
        unity.run("wait 1500");
        String guest = accessToken(unity.lastMessage("OnLogin"));
        holdFacebook("fb-guest-1004", "1004");
        unity.run("BindDelegate.getGuestBindingToken 3");
        assertTrue(unity.lastMessage("OnGetGuestBindingTokenResult").contains("\"resultCode\":0"));
        unity.run("BindDelegate.onBindGuestFailure");
        // The Facebook bind session is dropped: a late success call leaves the guest in place.
        unity.run("BindDelegate.onBindGuestSuccess");
        assertTrue(String.valueOf(unity.run("LoginDelegate.getLoginRecord")).contains(guest));
    }
}
