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
            unity.run("MShopPay.getMShopLink {\"region\":\"SG\"} 1700000000 5 true");
            unity.run("wait 1000");
            // The link carries the session's token, so without a login none is built.
            String link = unity.lastMessage("OnGetMShopLink");
            assertTrue(link, !link.contains("\"resultCode\":0") && !link.contains("\"link\""));
        }
    }
}
