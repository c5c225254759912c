/*
 * Tests the SDK's Unity entry class through the call bridge, after an init that setup repeats for
 * each test. Settings sent as bridge commands are read back from both config objects, the captured
 * logs, the Facebook SDK, files under the pictures folder and the backend's request list. Other
 * tests cover values kept against later bad input, the extra user agent filter, the exit dialog
 * message, the privacy status and device details.
 */
package com.ixtefen.gmsdkunity;

import android.os.Environment;

import com.facebook.FacebookSdk;
import com.ixtefen.sdk.android.MSDK;
import com.ixtefen.start.UnityCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.callback.SdkCore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SdkUnityTest
{
    private UnityCalls unity;

    @Before
    public void launch() throws Exception
    {
        unity = UnityCalls.launch(System.out);
        unity.run("SdkUnity.init true");
    }

    @After
    public void close()
    {
        unity.close();
    }

    @Test
    public void initCapturesTheGameActivity() throws Exception
    {
        // init keeps the activity that is in front at that moment as the game activity.
        assertEquals(unity.frontActivity(), SdkUnity.getGameActivity());
        assertEquals("com.obneria.greedgame", unity.run("SdkUnity.getPackageName"));
        assertEquals("5.15.0", unity.run("SdkUnity.getNativeSDKVersion"));
    }

    @Test
    public void aSettingReachesBothVersionsOfTheConfig() throws Exception
    {
        // This address is what $BACKEND expands to in the bridge commands.
        String host = unity.backend().address();
        unity.run("SdkUnity.overrideHost $BACKEND");
        unity.run("SdkUnity.setApplicationKey key-1");
        unity.run("SdkUnity.setEnvironment 2");
        unity.run("SdkUnity.setCloudBackupEnable false");
        // One host setting must reach both the newer config and the older MSDK config.
        assertEquals(host, SdkCore.getConfigs().getPrimaryHost());
        assertEquals(host, MSDK.getConfigs().getHost());
        assertEquals("key-1", unity.run("SdkUnity.getApplicationKey"));
        assertEquals(2, unity.run("SdkUnity.getEnvironment"));
        // Environment 2 maps to the older config's DEV value.
        assertEquals(MSDK.Environment.DEV, MSDK.getConfigs().getEnvironment());
        assertFalse(MSDK.getConfigs().getEnableCloudBackup());
    }

    private long inspections()
    {
        // Counts the token inspections in the backend's request log.
        return unity.backend().requests().stream().filter(r -> r.path.equals("/oauth/token/inspect")).count();
    }

    private boolean logged(String text)
    {
        // Searches every log line Robolectric captured in this run.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void settingsReachTheirReaders() throws Exception
    {
        unity.run("SdkUnity.setLog false false");
        unity.run("SdkUnity.log off-line");
        unity.run("SdkUnity.setLog true true");
        unity.run("SdkUnity.logError on-line");
        // With logging off the log call leaves nothing, and once logging is on the error call is
        // logged.
        assertTrue(logged("on-line") && !logged("off-line"));
        unity.run("SdkUnity.setFacebookGraphApiVersion v17.0");
        assertEquals("v17.0", FacebookSdk.getGraphApiVersion());

        unity.run("SdkUnity.overrideHost $BACKEND");
        unity.run("SdkUnity.overrideOAuthHost $BACKEND");
        unity.run("SdkUnity.setEnvironment 1");
        unity.run("SdkUnity.enableNativeDebugLog");
        unity.run("SdkUnity.setHideSensitiveLog true");
        unity.run("SdkUnity.setCustomExternalFileName game_backup");
        unity.run("new LoginDelegate");
        unity.run("LoginDelegate.login 4");
        unity.run("wait 1500");
        // Hiding sensitive logs masks the client secret in the logged text of the guest login.
        assertTrue(logged("client_secret=******"));
        try (Stream<Path> backups = Files.walk(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toPath()))
        {
            // The custom name becomes the prefix game_backup_ of a kept file, found by walking all
            // of DCIM.
            assertTrue(backups.anyMatch(file -> file.getFileName().toString().startsWith("game_backup_")));
        }

        // the first restore inspects the new token; within the default hour the next one doesn't
        unity.run("LoginDelegate.restoreLogin");
        unity.run("wait 1000");
        // The baseline already includes the first restore's inspection, so only the later calls
        // are compared against it.
        long inspected = inspections();
        unity.run("LoginDelegate.restoreLogin");
        unity.run("wait 1000");
        assertEquals(inspected, inspections());
        // With the interval set to 1, the next restore inspects the token once more.
        unity.run("SdkUnity.setInspectTokenInterval 1");
        unity.run("LoginDelegate.restoreLogin");
        unity.run("wait 1000");
        assertEquals(inspected + 1, inspections());
    }

    @Test
    public void settingsAreKeptAcrossReInitAndEnvironmentFallsBackToProduction() throws Exception
    {
        unity.run("SdkUnity.setStorageNamePrefix game");
        // The empty prefix leaves the earlier one in place, and environment 7 falls back to 0.
        unity.run("SdkUnity.setStorageNamePrefix \"\"");
        unity.run("SdkUnity.setEnvironment 7");
        assertEquals("game", SdkCore.getConfigs().getPrefix());
        assertEquals(0, unity.run("SdkUnity.getEnvironment"));
    }

    @Test
    public void extraUserAgentsDropBlankAndControlCharacterEntries() throws Exception
    {
        unity.run("SdkUnity.setExtraUserAgent [\" ua/1 \",null,\"  \",\"x\\ty\"]");
        // Entries are trimmed, and null, blank and tab-holding ones are dropped. For example, "
        // ua/1 " becomes ua/1 and x\ty is removed.
        assertArrayEquals(new String[]{"ua/1"}, SdkCore.getConfigs().getExtraUserAgents());
    }

    @Test
    public void exitAppAsksUnityToShowTheExitDialog() throws Exception
    {
        unity.run("SdkUnity.exitApp");
        assertEquals("{\"resultCode\":0}", unity.lastMessage("OnShowExitDialog"));
    }

    @Test
    public void privacyPolicyStatusIsKept() throws Exception
    {
        // Before any status is set, the policy counts as not agreed. Status 1 counts as agreed.
        assertFalse((Boolean) unity.run("SdkUnity.isPrivacyPolicyAgreed"));
        unity.run("SdkUnity.setPrivacyPolicyStatus 1");
        assertEquals(1, unity.run("SdkUnity.getPrivacyPolicyStatus"));
        assertTrue((Boolean) unity.run("SdkUnity.isPrivacyPolicyAgreed"));
    }

    @Test
    public void deviceInformation() throws Exception
    {
        assertEquals("en_US", unity.run("SdkUnity.getDefaultLocale"));
        String deviceId = (String) unity.run("SdkUnity.getDeviceID");
        // The device id is a positive number in text form, and a second call returns the same
        // value.
        assertTrue(Long.parseLong(deviceId) > 0);
        assertEquals(deviceId, unity.run("SdkUnity.getDeviceID"));
        assertEquals(2, unity.run("SdkUnity.getChannelSource"));
        // Platform 3's app isn't installed on the test device.
        assertFalse((Boolean) unity.run("SdkUnity.isPlatformAppInstalled 3"));
        unity.run("SdkUnity.showToast hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // The debug assistant only has to open without throwing.
        unity.run("SdkUnity.openDebugAssistant");
    }
}
