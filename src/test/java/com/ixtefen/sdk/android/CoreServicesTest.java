package com.ixtefen.sdk.android;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.JsonAdapter;
import com.ixtefen.sdk.android.exts.ContextExtsKt;
import com.ixtefen.sdk.android.exts.MSDKExtsKt;
import com.ixtefen.sdk.android.gson.ULongJsonAdapter;
import com.ixtefen.sdk.android.lifecycle.ActivityLifecycle;
import com.ixtefen.sdk.android.lifecycle.ActivityLifecycleKt;
import com.ixtefen.sdk.android.log.Logger;
import com.ixtefen.start.UnityCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.startup.Initializer;

import java.util.ArrayList;
import java.util.List;

import io.sentry.Sentry;
import v1.Logger2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreServicesTest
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
    public void aLoggedErrorReachesTheReportSinks()
    {
        List<String> errors = new ArrayList<>();
        Logger2.addLogger(new Logger2.Sink()
        {
            public void error(String message) { errors.add(message); }
            public void debug(String message) { }
            public void warn(String message) { }
        });
        Logger.e("disk full");
        Logger.i("not reported");
        // Exactly one entry after an error call and an info call shows that only the error reached
        // the sink.
        assertEquals(1, errors.size());
        // endsWith accepts any text the logger puts before the message.
        assertTrue(errors.get(0), errors.get(0).endsWith("disk full"));
    }

    @Test
    public void everyListedInitializerRanAfterItsDependencies() throws Exception
    {
        Activity launcher = unity.frontActivity();
        Bundle listed = launcher.getPackageManager().getProviderInfo(
                new ComponentName(launcher, InitializationProvider.class), PackageManager.GET_META_DATA).metaData;
        AppInitializer startup = AppInitializer.getInstance(launcher);
        // Requiring more than five entries keeps an empty bundle from passing the loop with no
        // checks.
        assertTrue(listed.size() > 5);
        for (String name : listed.keySet())
        {
            // Each initializer is built only to read its class and dependencies(), which requires
            // a no-argument constructor.
            Initializer<?> initializer = (Initializer<?>) Class.forName(name).getDeclaredConstructor().newInstance();
            // The raw Class cast lets the wildcard-typed class reach isEagerlyInitialized.
            assertTrue(name, startup.isEagerlyInitialized((Class) initializer.getClass()));
            for (Class<?> dependency : initializer.dependencies())
            {
                // A dependency that was not run eagerly fails with the dependent's name in the
                // message.
                assertTrue(name + " needs " + dependency, startup.isEagerlyInitialized((Class) dependency));
            }
        }
    }

    @Test
    public void aGuestLoginAsksTheLogRequirementsForItsUid() throws Exception
    {
        unity.run("SdkUnity.overrideHost $BACKEND");
        unity.run("SdkUnity.overrideOAuthHost $BACKEND");
        unity.run("new LoginDelegate");
        unity.run("LoginDelegate.login 4");
        // wait only sleeps the test thread; the settle that run performs afterwards collects what
        // the login sent meanwhile.
        unity.run("wait 1500");
        String uid = (String) unity.run("LoginDelegate.getGuestUID");
        // Passes if any recorded request to the log-requirements path sent the same guest uid as a
        // form field.
        assertTrue(unity.backend().requests().stream().anyMatch(r ->
                r.path.equals("/api/msdk/v2/info/log/requirements") && uid.equals(r.form().get("uid"))));
    }

    @Test
    public void sentryStartsAtStartUpWithThePlaceholderDsn()
    {
        assertTrue(Sentry.isEnabled());
        assertEquals("https://YOUR_SENTRY_KEY@sentry.example/2", Sentry.getCurrentHub().getOptions().getDsn());
        // The DSN is compared as a whole string, the release only by its prefix.
        assertTrue(Sentry.getCurrentHub().getOptions().getRelease().startsWith("MSDK_"));
    }

    @Test
    public void anEncryptedPreferenceRoundTrips()
    {
        SharedPreferences prefs = ContextExtsKt.getCryptoSharedPreferences(MSDK.INSTANCE.getApplication(), "core_test");
        // commit writes synchronously, so the following lookup by the same name can read the value
        // back.
        prefs.edit().putString("token", "abc").commit();
        assertEquals("abc", ContextExtsKt.getCryptoSharedPreferences(MSDK.INSTANCE.getApplication(), "core_test")
                .getString("token", null));
    }

    @Test
    public void storageNamesCarryThePrefixSetThroughSdkUnity() throws Exception
    {
        unity.run("SdkUnity.setStorageNamePrefix com.game.save");
        // Once a prefix is set, the fallback argument is not what is returned.
        assertEquals("com.game.save", MSDKExtsKt.getStorageNamePrefix(MSDK.INSTANCE, "fallback"));
        // The prefix and the storage name are joined with a dot.
        assertEquals("com.game.save.AccountSwapStorage", MSDKExtsKt.buildStorageName(MSDK.INSTANCE, "AccountSwapStorage"));
    }

    static class Friend
    {
        /**
         * The adapter reads and writes a JSON number while the field holds it as text.
         */
        @JsonAdapter(ULongJsonAdapter.class)
        String uid;
    }

    @Test
    public void anUnsignedIdBeyondLongStaysWhole()
    {
        // This is 2^64 − 1, the largest unsigned 64-bit value, which overflows long; it must
        // survive as text and be written back as a bare number, not a quoted string.
        Friend friend = new Gson().fromJson("{\"uid\":18446744073709551615}", Friend.class);
        assertEquals("18446744073709551615", friend.uid);
        assertEquals("{\"uid\":18446744073709551615}", new Gson().toJson(friend));
    }

    @Test
    public void bothLifecycleScopeFormsGiveTheLaunchersOneScope()
    {
        Activity launcher = unity.frontActivity();
        // assertSame requires both accessors to hand back one object for the same activity.
        assertSame(ActivityLifecycle.getLifecycleScope(launcher), ActivityLifecycleKt.getLifecycleScope(launcher));
    }
}
