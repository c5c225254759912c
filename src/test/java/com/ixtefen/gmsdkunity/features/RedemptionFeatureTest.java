/*
 * Checks code redemption in one launched session whose API and OAuth hosts point at the backend
 * that unity.backend() records. An empty code is sent before any login and must come back to
 * OnRedemptionCodeResult with result code 1006, leaving no code:redeem request behind. After a
 * login with platform 4, an unknown code must reach the backend in a redeem request body and come
 * back with 6000.
 */
package com.ixtefen.gmsdkunity.features;

import com.ixtefen.start.UnityCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RedemptionFeatureTest
{
    @Test
    public void anEmptyCodeIsRefusedBeforeTheBackendAndAnUnknownOneByIt() throws Exception
    {
        try (UnityCalls unity = UnityCalls.launch(System.out))
        {
            unity.run("SdkUnity.init true");
            unity.run("SdkUnity.overrideHost $BACKEND");
            unity.run("SdkUnity.overrideOAuthHost $BACKEND");
            unity.run("RedemptionFeature.redeem 1 2 SG \"\"");
            assertTrue(unity.lastMessage("OnRedemptionCodeResult"), unity.lastMessage("OnRedemptionCodeResult").contains("\"resultCode\":1006"));
            // The request log proves the empty code never reached the backend.
            assertTrue(unity.backend().requests().stream().noneMatch(r -> r.path.contains("code:redeem")));

            unity.run("new LoginDelegate");
            unity.run("LoginDelegate.login 4");
            unity.run("wait 1500");
            unity.run("RedemptionFeature.redeem 1 2 SG NOSUCHCODE");
            assertTrue(unity.lastMessage("OnRedemptionCodeResult"), unity.lastMessage("OnRedemptionCodeResult").contains("\"resultCode\":6000"));
            assertTrue(unity.backend().requests().stream().anyMatch(r -> r.path.contains("code:redeem") && r.body.contains("NOSUCHCODE")));
        }
    }
}
