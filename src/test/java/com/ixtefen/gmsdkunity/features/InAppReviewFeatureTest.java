/*
 * Checks that an in-app review request, made with no market app present, still reports success to
 * Unity.
 */
package com.ixtefen.gmsdkunity.features;

import com.ixtefen.start.UnityCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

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
        // The message is an exact JSON string, quotes included, so any change in wording fails
        // this.
        assertEquals("\"Success with \"", unity.lastMessage("RequestInAppReview"));
    }
}
