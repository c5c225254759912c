package com.ixtefen.gmsdkunity.features;

import com.ixtefen.start.UnityCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserIdentificationFeatureTest
{
    private UnityCalls unity;

    @Before
    public void launch() throws Exception
    {
        unity = UnityCalls.launch(System.out);
        unity.run("SdkUnity.init true");
        unity.run("SdkUnity.overrideHost $BACKEND");
        unity.run("SdkUnity.overrideOAuthHost $BACKEND");
        unity.run("new UserIdentificationFeature");
    }

    @After
    public void close()
    {
        unity.close();
    }

    /** The identification service the SDK lists for its regions answers the region's form requirement. */
    @Test
    public void formRequirementComesFromTheRegistrationService() throws Exception
    {
        unity.run("UserIdentificationFeature.getIdentificationFormRequirement BR");
        unity.run("wait 1000");
        String requirement = unity.lastMessage("OnGetIdentificationFormRequirement");
        assertTrue(requirement, requirement.contains("\"isRequired\":true") && requirement.contains("\"govMinimumAge\":18")
            && requirement.contains("\"resultCode\":0"));
    }
}
