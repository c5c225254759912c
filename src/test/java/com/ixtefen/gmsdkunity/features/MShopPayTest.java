/*
 * Checks the shop link. Without a login no link is built. After a guest login, with the hosts
 * pointed at the backend, the link points at that backend's /compact/redirect, and it is both
 * opened in the browser and passed to the SDK's web view, whose closing reaches Unity.
 */
package com.ixtefen.gmsdkunity.features;

import com.ixtefen.start.UnityCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MShopPayTest
{
    @Test
    public void noShopLinkWithoutALogin() throws Exception
    {
        try (UnityCalls unity = UnityCalls.launch(System.out))
        {
            unity.run("SdkUnity.init true");
            // The region here is a JSON object, and no one is logged in; only the absence of
            // success and of a link is checked.
            unity.run("MShopPay.getMShopLink {\"region\":\"SG\"} 1700000000 5 true");
            unity.run("wait 1000");
            // The link carries the session's token, so without a login none is built.
            String link = unity.lastMessage("OnGetMShopLink");
            assertTrue(link, !link.contains("\"resultCode\":0") && !link.contains("\"link\""));
        }
    }

    /** With the shop host from the host settings (the backend stand-in): the link, the browser and the SDK web view. */
    @Test
    public void theShopOnTheSettingsHostIsLinkedOpenedInTheBrowserAndInTheWebView() throws Exception
    {
        try (UnityCalls unity = UnityCalls.launch(System.out))
        {
            unity.run("SdkUnity.init true");
            unity.run("SdkUnity.overrideHost $BACKEND");
            unity.run("SdkUnity.overrideOAuthHost $BACKEND");
            unity.run("new LoginDelegate");
            unity.run("LoginDelegate.login 4");
            unity.run("wait 1500");
            // Every later check compares against this prefix, so all three entry points must build
            // the same shop address.
            String shop = unity.backend().address() + "/compact/redirect?";
            unity.run("MShopPay.getMShopLink SG 1700000000 5 true");
            String link = unity.lastMessage("OnGetMShopLink");
            assertTrue(link, link.contains("\"link\":\"" + shop) && link.contains("\"resultCode\":0"));
            // The bridge probes the redirect with a HEAD request before reporting the link.
            assertTrue(unity.backend().requests().stream().anyMatch(r -> "HEAD".equals(r.method) && r.path.equals("/compact/redirect")));

            unity.run("MShopPay.openMShop SG 1700000000 5");
            assertTrue(unity.lastMessage("OnOpenMShopInNativeBrowser"), unity.lastMessage("OnOpenMShopInNativeBrowser").contains("\"resultCode\":0"));
            // The browser intent's data is the shop address itself.
            assertTrue(unity.lastStarted().getDataString().startsWith(shop));

            unity.run("MShopPay.openEmbeddedMShop SG 1700000000 5");
            // The embedded shop gets the address in the extra_target_key extra, not as intent
            // data.
            assertTrue(unity.lastStarted().getStringExtra("extra_target_key").startsWith(shop));
            unity.run("back");
            // Back closes the embedded shop, and any OnMShopClosed message passes.
            assertTrue(unity.lastMessage("OnMShopClosed"), unity.lastMessage("OnMShopClosed") != null);
        }
    }
}
