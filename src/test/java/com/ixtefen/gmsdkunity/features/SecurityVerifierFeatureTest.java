/*
 * Exercises the security verifier feature, which binds, rebinds, unbinds and swaps accounts by
 * mobile number, against the backend set in launch(). Each step goes through call(), which sends
 * one SecurityVerifierFeature command and returns the last message Unity got under the named
 * reply. OTPs are read back with SecurityEndpoints.issuedOtp for the number they were sent to, so
 * a verify step must follow its send step. Bind steps need a login first, which
 * loginAndVerifyBindOtp or the swap-login test performs. The swap steps in
 * swapOtpIsSentToTheRecipientAndVerifiedOnce run without one.
 */
package com.ixtefen.gmsdkunity.features;

import com.ixtefen.start.UnityCalls;

import java.util.Locale;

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
    /**
     * Exact reply expected from steps that succeed; assertEquals compares the whole JSON text, so
     * any extra field fails it.
     */
    private static final String SUCCESS = "{\"resultCode\":0,\"message\":\"Success\"}";
    /**
     * Number bound in the bind tests and sent a swap OTP in the swap test.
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
     * A fixed 1000 ms wait follows each command before the reply is read.
     */
    private String call(String line, String reply) throws Exception
    {
        unity.run("SecurityVerifierFeature." + line);
        unity.run("wait 1000");
        return unity.lastMessage(reply);
    }

    /** A guest logs in, has a bind OTP sent to the mobile number and verifies it. */
    private void loginAndVerifyBindOtp() throws Exception
    {
        unity.run("new LoginDelegate");
        unity.run("LoginDelegate.login 4");
        unity.run("wait 1500");
        assertEquals(SUCCESS, call("getSecurityVerifierBindAccountOtp 1 " + MOBILE + " SG en_US", "BindSendOtpResult"));
        // A wrong code is answered with 5005 first, and the issued code still verifies afterwards.
        assertTrue(call("verifySecurityVerifierBindAccountOtp 1 " + MOBILE + " 1234567", "VerifyBindOtpResult")
                .contains("\"resultCode\":5005"));
        assertEquals(SUCCESS, call("verifySecurityVerifierBindAccountOtp 1 " + MOBILE + " "
                + SecurityEndpoints.issuedOtp(MOBILE), "VerifyBindOtpResult"));
    }

    /** One login per test JVM (the login chain keeps its session process-wide): bind, identity, rebind, unbind. */
    @Test
    public void bindIdentityRebindAndUnbindAfterAGuestLogin() throws Exception
    {
        loginAndVerifyBindOtp();
        // The bind request sets pw-1 as the secondary password that the later identity check
        // accepts.
        assertEquals(SUCCESS, call("createSecurityVerifierBindRequest 1 " + MOBILE + " pw-1", "CreateBindRequestResult"));
        String info = call("getSecurityVerifierBindInfo", "GetBindInfoResult");
        assertTrue(info, info.contains("\"mobile\":\"" + MOBILE + "\"") && info.contains("\"isInCoolDown\":false"));

        // pw-2 differs from the password set at bind, so 5010 comes back; pw-1 then passes.
        assertTrue(call("verifySecurityVerifierIdentityByPassword pw-2", "BindVerifyIdentifyWithSecondaryPasswordResult")
                .contains("\"resultCode\":5010"));
        assertEquals(SUCCESS, call("verifySecurityVerifierIdentityByPassword pw-1", "BindVerifyIdentifyWithSecondaryPasswordResult"));
        // A second number goes through send and verify before the rebind request names it.
        call("getSecurityVerifierBindAccountOtp 1 6587654321 SG en_US", "BindSendOtpResult");
        call("verifySecurityVerifierBindAccountOtp 1 6587654321 " + SecurityEndpoints.issuedOtp("6587654321"), "VerifyBindOtpResult");
        assertEquals(SUCCESS, call("createSecurityVerifierRebindRequest 1 6587654321", "CreateRebindRequestResult"));
        info = call("getSecurityVerifierBindInfo", "GetBindInfoResult");
        // After the rebind request, the new number shows as mobileToBe with cooldown on; the
        // request is then cancelled.
        assertTrue(info, info.contains("\"mobileToBe\":\"6587654321\"") && info.contains("\"isInCoolDown\":true"));
        assertEquals(SUCCESS, call("cancelSecurityVerifierRequest", "CancelBindRequestResult"));

        call("getSecurityVerifierBindAccountOtp 1 " + MOBILE + " SG en_US", "BindSendOtpResult");
        // Identity is proven by a fresh OTP on the bound number before the unbind request.
        assertEquals(SUCCESS, call("verifySecurityVerifierIdentityByOTP 1 " + MOBILE + " "
                + SecurityEndpoints.issuedOtp(MOBILE), "BindVerifyIdentifyResult"));
        assertEquals(SUCCESS, call("createSecurityVerifierUnbindRequest", "CreateUnbindRequestResult"));
        // After unbinding, mobile, email and mobileToBe all read as empty strings, in that order.
        assertTrue(call("getSecurityVerifierBindInfo", "GetBindInfoResult").contains("\"mobile\":\"\",\"email\":\"\",\"mobileToBe\":\"\""));
    }

    @Test
    public void swapOtpIsSentToTheRecipientAndVerifiedOnce() throws Exception
    {
        // No login happens in this test; the swap OTP is sent for the number alone.
        assertEquals(SUCCESS, call("getSecurityVerifierSwapAccountOTP 1 " + MOBILE + " SG en_US", "SwapSendOtpResult"));
        // The request log shows the region and number as form fields of the swap:send_otp call.
        assertTrue(unity.backend().requests().stream().anyMatch(r -> r.path.endsWith("swap:send_otp")
                && "SG".equals(r.form().get("region")) && MOBILE.equals(r.form().get("mobile_no"))));
        String otp = SecurityEndpoints.issuedOtp(MOBILE);

        // No account bound the number: nothing to swap to.
        String verified = call("verifySecurityVerifierSwapOTP 1 " + MOBILE + " " + otp, "SwapVerifyOtpResult");
        assertTrue(verified, verified.contains("\"resultCode\":5000"));
        // The same OTP a second time is answered with 5005.
        assertTrue(call("verifySecurityVerifierSwapOTP 1 " + MOBILE + " " + otp, "SwapVerifyOtpResult")
                .contains("\"resultCode\":5005"));
        // No swap login yet: the exchange is refused before any request.
        assertTrue(call("onSwapComplete", "OnSwapComplete").contains("\"resultCode\":1006"));

        // A region is uppercased the same under a Turkish locale.
        Locale locale = Locale.getDefault();
        // Restored in finally, so later tests do not run under the Turkish default.
        Locale.setDefault(new Locale("tr", "TR"));
        try
        {
            call("getSecurityVerifierSwapAccountOTP 1 6581110000 in en_US", "SwapSendOtpResult");
        }
        finally
        {
            Locale.setDefault(locale);
        }
        // Under a Turkish default locale, a locale-sensitive uppercase turns i into a dotted
        // capital I; the assertion needs plain IN, so the region must be uppercased without regard
        // to the default locale.
        assertTrue(unity.backend().requests().stream().anyMatch(r -> r.path.endsWith("swap:send_otp")
                && "IN".equals(r.form().get("region"))));
    }

    /** A guest binds a number and logs out; the number's swap OTP, a guest swap login and its completion give the account that bound it. */
    @Test
    public void aSwapLoginAfterLogoutGivesTheAccountThatBoundTheNumber() throws Exception
    {
        String number = "6591234567";
        unity.run("new LoginDelegate");
        unity.run("LoginDelegate.login 4");
        unity.run("wait 1500");
        // The pattern matches the whole message, so replaceAll leaves only the openId value; a
        // message without openId would come back unchanged.
        String openId = unity.lastMessage("OnLogin").replaceAll(".*\"openId\":\"([^\"]+)\".*", "$1");
        call("getSecurityVerifierBindAccountOtp 1 " + number + " SG en_US", "BindSendOtpResult");
        call("verifySecurityVerifierBindAccountOtp 1 " + number + " " + SecurityEndpoints.issuedOtp(number), "VerifyBindOtpResult");
        assertEquals(SUCCESS, call("createSecurityVerifierBindRequest 1 " + number + " pw-1", "CreateBindRequestResult"));
        unity.run("LoginDelegate.logout");
        unity.run("wait 1000");

        call("getSecurityVerifierSwapAccountOTP 1 " + number + " SG en_US", "SwapSendOtpResult");
        call("verifySecurityVerifierSwapOTP 1 " + number + " " + SecurityEndpoints.issuedOtp(number), "SwapVerifyOtpResult");
        // The swap login names platform 4 as JSON; its openId must equal the one from the first
        // login.
        String swapLogin = call("swapAccountLogin {\"platform\":4}", "OnSwapAccountLogin");
        assertTrue(swapLogin, swapLogin.contains("\"resultCode\":0") && swapLogin.contains("\"openId\":\"" + openId + "\""));

        String swapped = call("onSwapComplete", "OnSwapComplete");
        assertTrue(swapped, swapped.contains("\"resultCode\":0") && swapped.contains("\"openId\":\"" + openId + "\""));
        // The SDK now acts for the swapped account, which has the number bound.
        assertTrue(call("getSecurityVerifierBindInfo", "GetBindInfoResult").contains("\"mobile\":\"" + number + "\""));
    }
}
