/*
 * Checks the payment bridge after a guest login against the backend served by UnityCalls. It
 * covers loading payment options from the backend's pricing endpoint, the test-channel switch, and
 * two ways a purchase ends: with result 4006 and no transaction info, or with 1002 when the
 * purchase page is left with back.
 */
package com.ixtefen.gmsdkunity.features;

import com.ixtefen.start.UnityCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IAPTest
{
    /**
     * Returns a launched, logged-in session with IAP created; the caller owns it and closes it
     * with try-with-resources.
     */
    private static UnityCalls loggedIn() throws Exception
    {
        UnityCalls unity = UnityCalls.launch(System.out);
        unity.run("SdkUnity.init true");
        unity.run("SdkUnity.overrideHost $BACKEND");
        unity.run("SdkUnity.overrideOAuthHost $BACKEND");
        unity.run("new LoginDelegate");
        unity.run("LoginDelegate.login 4");
        unity.run("wait 1500");
        unity.run("new IAP");
        return unity;
    }

    @Test
    public void paymentOptionsComeFromTheBackendAndTheTestChannelIsASwitch() throws Exception
    {
        try (UnityCalls unity = loggedIn())
        {
            unity.run("IAP.LoadPaymentOptions 1 2 0 false en_SG null null null");
            unity.run("wait 1500");
            // The region's items on the app's channel, as the backend's catalogue holds them.
            String options = unity.lastMessage("OnPaymentOptionsLoaded");
            assertTrue(options, options.contains("\"resultCode\":0") && options.contains("\"itemId\":\"gem_100\""));
            // Confirms that the options came from a request to the pricing endpoint.
            assertTrue(unity.backend().requests().stream().anyMatch(r -> r.path.endsWith("/info/pricing")));

            // The switch starts off and follows each set call in turn: false, true, then false.
            assertEquals(false, unity.run("IAP.isTestChannelEnabled"));
            unity.run("IAP.setTestChannel true");
            assertEquals(true, unity.run("IAP.isTestChannelEnabled"));
            unity.run("IAP.setTestChannel false");
            assertEquals(false, unity.run("IAP.isTestChannelEnabled"));
        }
    }

    @Test
    public void aPurchaseEndsUnpaid() throws Exception
    {
        try (UnityCalls unity = loggedIn())
        {
            unity.run("IAP.purchase 1 2 gems.100 SG 1 {}");
            unity.run("wait 1500");
            String processed = unity.lastMessage("OnPaymentProcessed");
            // Both halves matter: the code is 4006 and no transactionInfo is sent.
            assertTrue(processed, processed.contains("\"resultCode\":4006") && !processed.contains("transactionInfo"));
        }
    }

    @Test
    public void thePurchasePageBuysThePickedItemUnpaidOrEndsCancelledOnBack() throws Exception
    {
        try (UnityCalls unity = loggedIn())
        {
            String page = "IAP.ShowPurchasePage Gems {\"region\":\"SG\",\"locale\":\"en_SG\","
                + "\"itemsIds\":[],\"appItemIds\":[],\"rebateIds\":[]}";
            unity.run(page);
            // Pressing the picked item starts its purchase straight away.
            unity.run("press picker_item_desc");
            // The picked item's purchase reaches Play Billing's stand-in, which finds no such product.
            assertTrue(unity.lastMessage("OnPaymentProcessed"), unity.lastMessage("OnPaymentProcessed").contains("\"resultCode\":4006"));
            // The page is opened again, because the earlier purchase has already left it.
            unity.run(page);
            unity.run("back");
            // Leaving the page with back is reported as 1002, the code whose message elsewhere
            // reads as a user cancel.
            assertTrue(unity.lastMessage("OnPaymentProcessed"), unity.lastMessage("OnPaymentProcessed").contains("\"resultCode\":1002"));
        }
    }
}
