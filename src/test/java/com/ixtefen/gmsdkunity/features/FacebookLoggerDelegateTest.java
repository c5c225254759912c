package com.ixtefen.gmsdkunity.features;

import com.facebook.FacebookSdk;
import com.ixtefen.start.UnityCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J3: Facebook app-event settings from Unity reach the served Facebook SDK. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoggerDelegateTest
{
    @Test
    public void autoLogSwitchReachesTheFacebookSdk() throws Exception
    {
        UnityCalls unity = UnityCalls.launch(System.out);
        unity.run("SdkUnity.init true");
        // the start initialises the Facebook SDK from the manifest's app id
        assertEquals("100000000000000", FacebookSdk.getApplicationId());
        unity.run("FacebookLoggerDelegate.enableAutoLog false");
        assertFalse(FacebookSdk.getAutoLogAppEventsEnabled());
        unity.close();
    }
}
