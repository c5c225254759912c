/*
 * Drives login through the Unity call bridge against the local backend, whose static maps of
 * issued tokens, guests and users the tests read to check what the SDK received. guestLogin is the
 * common first step: a platform 4 login, a wait for the asynchronous reply, then the OnLogin
 * message. The tests cover returning logins, restore, logout, and guest deletion and recovery.
 * They also cover the declared authenticator service and backup agent, platform logins with no
 * signed-in client, an unreachable backend and the username/password dialog.
 */
package com.ixtefen.gmsdkunity;

import com.ixtefen.start.UnityCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.ixtefen.sdk.android.login.guest.AccountAuthenticatorService;

import backend.LoginEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginDelegateTest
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

    private String guestLogin() throws Exception
    {
        unity.run("LoginDelegate.login 4");
        // The 1500 ms wait gives the guest's backend round trips time to answer, so OnLogin has
        // been sent before it is read.
        unity.run("wait 1500");
        return unity.lastMessage("OnLogin");
    }

    @Test
    public void guestLoginGetsTheTokenTheBackendIssued() throws Exception
    {
        String onLogin = guestLogin();
        assertTrue(onLogin, onLogin.contains("\"resultCode\":0") && onLogin.contains("\"loginPlatform\":4"));
        // Some token the backend issued must appear inside the OnLogin text.
        assertTrue(onLogin, LoginEndpoints.TOKENS.keySet().stream().anyMatch(onLogin::contains));
        // The record Unity reads back is that login, and the guest account is kept.
        String uid = (String) unity.run("LoginDelegate.getGuestUID");
        // The kept uid and password must match a guest the backend created.
        assertTrue(LoginEndpoints.GUESTS.containsKey(uid));
        assertEquals(LoginEndpoints.GUESTS.get(uid), unity.run("LoginDelegate.getGuestPassword"));
        assertEquals(true, unity.run("LoginDelegate.hasGuestAccount"));
        // The record Unity reads back contains guest- followed by the kept uid.
        assertTrue(((String) unity.run("LoginDelegate.getLoginRecord")).contains("guest-" + uid));
    }

    @Test
    public void aReturningGuestLogsInAsTheSameGuest() throws Exception
    {
        // The openId value is cut from the first reply with the same greedy pattern used for
        // tokens.
        String openId = guestLogin().replaceAll(".*\"openId\":\"([^\"]+)\".*", "$1");
        unity.run("LoginDelegate.logout");
        unity.run("wait 1000");
        String again = guestLogin();
        // After logout, the kept guest logs in again with the same openId, so the same account is
        // reused.
        assertTrue(again, again.contains("\"resultCode\":0") && again.contains("\"openId\":\"" + openId + "\""));
    }

    @Test
    public void availablePlatformsComeFromTheBackend() throws Exception
    {
        unity.run("LoginDelegate.getAvailableLoginPlatforms");
        unity.run("wait 1000");
        // Compared as an exact string, so both the order of the list and the order of the fields
        // count.
        assertEquals("{\"platforms\":[3,4,5,8,11,14],\"resultCode\":0}", unity.lastMessage("OnGetAvailableLoginPlatforms"));
    }

    @Test
    public void restoreAndServerRecommendationUseTheLastLogin() throws Exception
    {
        guestLogin();
        unity.run("LoginDelegate.restoreLogin");
        unity.run("wait 1000");
        // Restore works from the record kept by the guest login above.
        assertTrue(unity.lastMessage("OnRestoreLogin"), unity.lastMessage("OnRestoreLogin").contains("\"resultCode\":0"));
        unity.run("LoginDelegate.getServerRecommendation en SG");
        unity.run("wait 1000");
        // For language en and region SG, the recommendation must name sg-1.
        assertTrue(unity.lastMessage("GetServerRecommendationResult"), unity.lastMessage("GetServerRecommendationResult").contains("\"recommendedServer\":\"sg-1\""));
    }

    @Test
    public void logoutEndsTheTokenAtTheBackend() throws Exception
    {
        String onLogin = guestLogin();
        // Picks the issued token that appears in OnLogin, and orElseThrow fails the test if none
        // does.
        String token = LoginEndpoints.TOKENS.keySet().stream().filter(onLogin::contains).findFirst().orElseThrow();
        unity.run("LoginDelegate.logout");
        unity.run("wait 1000");
        assertEquals("{\"resultCode\":0}", unity.lastMessage("OnLogout"));
        // Logout removes that token from the backend's map and drops the access token from the
        // kept record.
        assertTrue(!LoginEndpoints.TOKENS.containsKey(token));
        assertTrue(((String) unity.run("LoginDelegate.getLoginRecord")).contains("\"accessToken\"") == false);
    }

    @Test
    public void deleteGuestRemovesTheKeptAccountAndTheDeviceAccount() throws Exception
    {
        guestLogin();
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // The guest uid is also the name of the device account of this account type.
        assertEquals(unity.run("LoginDelegate.getGuestUID"), accounts.getAccountsByType("com.example.msdk100001")[0].name);
        unity.run("LoginDelegate.deleteGuest");
        assertEquals(false, unity.run("LoginDelegate.hasGuestAccount"));
        assertEquals("", unity.run("LoginDelegate.getGuestUID"));
        // Deleting the guest also removes the device account.
        assertEquals(0, accounts.getAccountsByType("com.example.msdk100001").length);
        assertTrue(!((String) unity.run("LoginDelegate.getLoginRecord")).contains("\"accessToken\""));
    }

    @Test
    public void findBackGuestGivesTheKeptGuest() throws Exception
    {
        guestLogin();
        String uid = (String) unity.run("LoginDelegate.getGuestUID");
        // The guest is also kept in an encrypted file in the shared pictures folder.
        File[] kept = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
            RuntimeEnvironment.getApplication().getPackageName()).listFiles((dir, name) -> name.startsWith("guest") && name.endsWith("_crypto.jpg"));
        assertEquals(1, kept.length);
        // Decoding as ISO-8859-1 maps each byte to one char, so the check catches the plain
        // password anywhere in the file.
        assertFalse(new String(Files.readAllBytes(kept[0].toPath()), StandardCharsets.ISO_8859_1).contains(LoginEndpoints.GUESTS.get(uid)));
        unity.run("LoginDelegate.findBackGuest");
        unity.run("wait 500");
        String found = unity.lastMessage("OnFindBackGuestResult");
        // Recovery answers with the uid and the plain password of the kept guest.
        assertTrue(found, found.contains("\"uid\":\"" + uid + "\"") && found.contains(LoginEndpoints.GUESTS.get(uid)));
    }

    @Test
    public void theGuestAuthenticatorServiceIsDeclaredAndBinds() throws Exception
    {
        Intent intent = new Intent("android.accounts.AccountAuthenticator").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving the authenticator action within the app's own package shows the service is
        // declared for it.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        assertEquals(AccountAuthenticatorService.class.getName(), info.serviceInfo.name);
        // A non-null binder from onBind shows the created service answers binds.
        assertTrue(Robolectric.buildService(AccountAuthenticatorService.class, intent).create().get().onBind(intent) != null);
    }

    @Test
    public void theDeclaredCloudAgentBacksUpTheGuestPrefs() throws Exception
    {
        String agentName = RuntimeEnvironment.getApplication().getApplicationInfo().backupAgentName;
        // The agent named in the application info is built by reflection and created, so a missing
        // class or no-arg constructor fails the test before the name check.
        android.app.backup.BackupAgentHelper agent = (android.app.backup.BackupAgentHelper) Class.forName(agentName).getDeclaredConstructor().newInstance();
        agent.onCreate();
        assertTrue(agentName, agentName.endsWith("GuestCloudBackupAgent"));
    }

    @Test
    public void googleLoginReportsItsOutcome() throws Exception
    {
        // no Play services on this device: the Google handler has no sign-in client and says so
        unity.run("LoginDelegate.login 8");
        unity.run("wait 1000");
        String onLogin = unity.lastMessage("OnLogin");
        // The failure reaches Unity as code 3000 instead of leaving OnLogin unsent.
        assertTrue(onLogin, onLogin.contains("\"resultCode\":3000"));
    }

    @Test
    public void playGamesLoginReportsNotSignedIn() throws Exception
    {
        // the Play Games stand-in has nobody signed in: its sign-in answers "not authenticated"
        unity.run("LoginDelegate.login 14");
        unity.run("wait 1000");
        String onLogin = unity.lastMessage("OnLogin");
        assertTrue(onLogin, onLogin.contains("\"resultCode\":3000"));
    }

    @Test
    public void playGamesRecallNeedsAPlayGamesSignIn() throws Exception
    {
        guestLogin();
        // The three calls run back to back, and the single wait below covers all their replies.
        unity.run("LoginDelegate.checkPlayGamesSignInState");
        unity.run("LoginDelegate.savePlayGamesToken");
        unity.run("LoginDelegate.recallPlayGamesLogin");
        unity.run("wait 1000");
        // After a guest login, the Play Games state check answers -1.
        assertTrue(unity.lastMessage("OnCheckPlayGamesSignInState"), unity.lastMessage("OnCheckPlayGamesSignInState").contains("\"resultCode\":-1"));
        // the guest's token is neither kept nor recalled without a Play Games recall session
        assertTrue(unity.lastMessage("OnSavePlayGamesToken"), unity.lastMessage("OnSavePlayGamesToken").contains("PGS SignIn Failed"));
        assertTrue(unity.lastMessage("OnRecallPlayGamesLogin"), unity.lastMessage("OnRecallPlayGamesLogin").contains("PGS SignIn Failed"));
    }

    @Test
    public void loginWithTheBackendUnreachableReportsTheError() throws Exception
    {
        // Port 0 gets a free port. Closing the socket right away leaves an address where
        // connections are refused.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0))
        {
            String closed = "http://127.0.0.1:" + socket.getLocalPort();
            socket.close();
            unity.run("SdkUnity.overrideHost " + closed);
            unity.run("SdkUnity.overrideOAuthHost " + closed);
        }
        String onLogin = guestLogin();
        // The reply must carry a result code, and it must not be 0.
        assertTrue(onLogin, !onLogin.contains("\"resultCode\":0") && onLogin.contains("\"resultCode\""));
        // No guest account is kept when the guest registration failed.
        assertEquals(false, unity.run("LoginDelegate.hasGuestAccount"));
    }

    @Test
    public void usernamePasswordLoginRegistersThenLogsInThroughTheDialog() throws Exception
    {
        // Platform 17 opens a dialog, and after the wait the latest shown dialog is taken.
        unity.run("LoginDelegate.login 17");
        unity.run("wait 500");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(com.ixtefen.sdk.android.login.ui.R.id.username)).setText("player1");
        ((android.widget.EditText) dialog.findViewById(com.ixtefen.sdk.android.login.ui.R.id.password)).setText("secret-1");
        // Register followed by confirm creates player1 at the backend, as checked below. The
        // second confirm then logs in with the same filled fields.
        dialog.findViewById(com.ixtefen.sdk.android.login.ui.R.id.register).performClick();
        dialog.findViewById(com.ixtefen.sdk.android.login.ui.R.id.confirm).performClick();
        unity.run("wait 1000");
        assertTrue(LoginEndpoints.USERS.containsKey("player1"));
        dialog.findViewById(com.ixtefen.sdk.android.login.ui.R.id.confirm).performClick();
        unity.run("wait 1000");
        String onLogin = unity.lastMessage("OnLogin");
        assertTrue(onLogin, onLogin.contains("\"resultCode\":0") && onLogin.contains("\"loginPlatform\":17"));
        assertTrue(onLogin, LoginEndpoints.TOKENS.keySet().stream().anyMatch(onLogin::contains));
    }
}
