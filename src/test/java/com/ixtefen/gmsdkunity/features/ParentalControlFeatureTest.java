/*
 * Checks the mobile-number binding flow against the backend served by UnityCalls: the query
 * refused before login, OTP requests, a wrong OTP, binding with the OTP the backend issued, and
 * unbinding with a fresh one. Each step goes through call, which waits a fixed second before
 * reading the reply.
 */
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
public class ParentalControlFeatureTest
{
    /**
     * One number is used throughout, so issuedOtp and the stored mobileNo both refer to it.
     */
    private static final String MOBILE = "6581234567";
    private UnityCalls unity;

    @Before
    public void launch() throws Exception
    {
        unity = UnityCalls.launch(System.out);
        unity.run("SdkUnity.init true");
        unity.run("SdkUnity.overrideHost $BACKEND");
        unity.run("SdkUnity.overrideOAuthHost $BACKEND");
    }

    @After
    public void close()
    {
        unity.close();
    }

    /**
     * Runs a ParentalControlFeature command, waits 1000 ms, and returns the latest message of the
     * given name; a slower reply would be missed.
     */
    private String call(String line, String reply) throws Exception
    {
        unity.run("ParentalControlFeature." + line);
        unity.run("wait 1000");
        return unity.lastMessage(reply);
    }

    @Test
    public void mobileNumberIsBoundWithItsOtpAndUnbound() throws Exception
    {
        // Before any login the query answers 3007.
        assertTrue(call("retrieveMobileNumInfo", "RetrieveMobileNumInfoResult").contains("\"resultCode\":3007"));
        unity.run("new LoginDelegate");
        unity.run("LoginDelegate.login 4");
        unity.run("wait 1500");

        assertEquals("{\"resultCode\":0,\"message\":\"Success\"}", call("getOTP " + MOBILE + " SG", "GetOtpResult"));
        // The OTP request reaches the backend as form fields region and mobile_no.
        assertTrue(unity.backend().requests().stream().anyMatch(r -> r.path.equals("/game/send_sms_otp")
                && "SG".equals(r.form().get("region")) && MOBILE.equals(r.form().get("mobile_no"))));
        // 1234567 is not the issued OTP, and verification answers 5005.
        assertTrue(call("verifyOTP " + MOBILE + " 1234567", "VerifyOtpResult").contains("\"resultCode\":5005"));
        // Binds with the OTP the backend actually issued; only the query below checks that the
        // bind worked.
        call("bindOrUpdateMobileNum " + MOBILE + " " + SecurityEndpoints.issuedOtp(MOBILE), "BindOrUpdateMobileNumResult");
        assertTrue(call("retrieveMobileNumInfo", "RetrieveMobileNumInfoResult").contains("\"mobileNo\":\"" + MOBILE + "\""));

        // A new OTP is requested before unbinding, and unbinding uses that latest issued code.
        call("getOTP " + MOBILE + " SG", "GetOtpResult");
        assertEquals("{\"resultCode\":0,\"message\":\"Success\"}",
                call("unBindMobileNum " + MOBILE + " " + SecurityEndpoints.issuedOtp(MOBILE), "UnBindMobileNumResult"));
        // After unbinding, the number reads back as an empty mobileNo, not a missing field.
        assertTrue(call("retrieveMobileNumInfo", "RetrieveMobileNumInfoResult").contains("\"mobileNo\":\"\""));
    }
}
