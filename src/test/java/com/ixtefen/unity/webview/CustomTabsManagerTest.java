/*
 * Checks that the plugin's custom-tabs support query answers true on the launched Robolectric app.
 * It then checks that the query answers false once the browser's CustomTabsService entry is
 * removed from the shadow package manager.
 */
package com.ixtefen.unity.webview;

import android.content.ComponentName;

import com.ixtefen.start.UnityCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomTabsManagerTest
{
    private UnityCalls unity;

    @Before
    public void launch() throws Exception
    {
        unity = UnityCalls.launch(System.out);
    }

    @After
    public void close()
    {
        unity.close();
    }

    /** Custom tabs count as supported only while the browser also offers the custom-tabs service. */
    @Test
    public void supportNeedsABrowserWithTheService() throws Exception
    {
        assertEquals(true, unity.run("CustomTabsManager.supportCustomTabs"));

        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Only the service entry is removed and the browser package stays, so the false answer
        // comes from the missing service alone.
        packages.removeService(new ComponentName("com.android.browser", "com.android.browser.CustomTabsService"));
        assertEquals(false, unity.run("CustomTabsManager.supportCustomTabs"));
    }
}
