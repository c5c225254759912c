package com.ixtefen.gmsdkunity.features;

import com.ixtefen.start.UnityCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.SecurityEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SecurityVerifierFeatureTest
{
    private UnityCalls unity;

    @Before
    public void launch() throws Exception
    {
        unity = UnityCalls.launch(System.out);
        SecurityEndpoints.install(unity.backend());
        unity.run("SdkUnity.init true");
        unity.run("SdkUnity.overrideHost $BACKEND");
        unity.run("SdkUnity.overrideOAuthHost $BACKEND");
    }

    @After
    public void close()
    {
        unity.close();
    }

    @Test
    public void swapOtpIsSentToTheRecipientAndVerifiedOnce() throws Exception
    {
        unity.run("SecurityVerifierFeature.getSecurityVerifierSwapAccountOTP 1 6581234567 SG en_US");
        unity.run("wait 2000");
        assertEquals("{\"resultCode\":0,\"message\":\"Success\"}", unity.lastMessage("SwapSendOtpResult"));
        String otp = SecurityEndpoints.issuedOtp("6581234567");
        assertTrue(unity.backend().requests().stream().anyMatch(r -> r.path.endsWith("swap:send_otp")
                && "SG".equals(r.form().get("region")) && "6581234567".equals(r.form().get("mobile_no"))));

        unity.run("SecurityVerifierFeature.verifySecurityVerifierSwapOTP 1 6581234567 " + otp);
        String verified = unity.lastMessage("SwapVerifyOtpResult");
        assertTrue(verified, verified.contains("\"resultCode\":0") && verified.contains("\"oldOpenId\":\"swap-"));

        unity.run("SecurityVerifierFeature.verifySecurityVerifierSwapOTP 1 6581234567 " + otp);
        assertTrue(unity.lastMessage("SwapVerifyOtpResult").contains("\"resultCode\":5005"));
    }
}
