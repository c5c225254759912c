/*
 * Checks that GoogleIAP reports Play services as unavailable in the test environment.
 */
package com.ixtefen.gmsdkunity.features;

import com.ixtefen.start.UnityCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GoogleIAPTest
{
    @Test
    public void playServicesAreMissingOnTheTestDevice() throws Exception
    {
        try (UnityCalls unity = UnityCalls.launch(System.out))
        {
            unity.run("SdkUnity.init true");
            // run returns the called method's value, here false.
            assertEquals(false, unity.run("GoogleIAP.IsGooglePlayServicesAvailable"));
        }
    }
}
