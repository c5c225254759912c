package com.ixtefen.gmsdkunity.features;

import android.content.Intent;

import com.ixtefen.start.UnityCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InAppReviewFeatureTest
{
    private UnityCalls unity;

    @Before
    public void launch() throws Exception
    {
        unity = UnityCalls.launch(System.out);
        unity.run("SdkUnity.init true");
    }

    @After
    public void close()
    {
        unity.close();
    }

    @Test
    public void withoutAMarketAppTheStorePageOpensInPlay() throws Exception
    {
        unity.run("InAppReviewFeature.requestInAppReview \"\" 1");
        assertEquals("\"Success with \"", unity.lastMessage("RequestInAppReview"));
        Intent store = shadowOf(unity.frontActivity()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.obneria.greedgame", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void thePopupReportsAnErrorWithoutThePlayStore() throws Exception
    {
        unity.run("InAppReviewFeature.requestInAppReview com.obneria.greedgame 0");
        assertTrue(unity.lastMessage("RequestInAppReview"), unity.lastMessage("RequestInAppReview") != null);
    }
}
