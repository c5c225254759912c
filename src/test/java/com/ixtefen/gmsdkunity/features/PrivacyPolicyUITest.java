/*
 * Checks the privacy-policy dialog and page through the bridge: reject and agree are reported to
 * Unity and stored as the consent status, and the page opens only while the status is not agreed.
 * Since the status outlives each test, close resets it to 0.
 */
package com.ixtefen.gmsdkunity.features;

import com.ixtefen.game.GarenaGameMainActivity;
import com.ixtefen.sdk.android.privacy.policy.ui.PrivacyPolicyActivity;
import com.ixtefen.start.UnityCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyUITest
{
    private UnityCalls unity;

    @Before
    public void launch() throws Exception
    {
        unity = UnityCalls.launch(System.out);
        unity.run("SdkUnity.init true");
        unity.run("new PrivacyPolicyUI");
    }

    @After
    public void close() throws Exception
    {
        // the consent store outlives the test (start-up runs once per JVM): leave it unasked
        unity.run("SdkUnity.setPrivacyPolicyStatus 0");
        unity.close();
    }

    @Test
    public void theDialogTellsUnityAndThePageAsksUnlessAgreed() throws Exception
    {
        unity.run("PrivacyPolicyUI.showPrivacyPolicyDialog");
        unity.run("press privacy_policy_reject");
        assertNotNull(unity.lastMessage("OnPrivacyPolicyRejected"));
        // A reject leaves status 2, read back through the bridge.
        assertEquals(2, unity.run("SdkUnity.getPrivacyPolicyStatus"));
        unity.run("PrivacyPolicyUI.showPrivacyPolicyDialog");
        unity.run("press privacy_policy_agree");
        assertNotNull(unity.lastMessage("OnPrivacyPolicyAgreed"));
        assertEquals(true, unity.run("SdkUnity.isPrivacyPolicyAgreed"));

        unity.run("PrivacyPolicyUI.showPrivacyPolicyPage");
        // With consent given, showPrivacyPolicyPage opens nothing and the game's main activity
        // stays in front.
        assertEquals(GarenaGameMainActivity.class, unity.frontActivity().getClass());
        // Resetting to 0 makes the page open again.
        unity.run("SdkUnity.setPrivacyPolicyStatus 0");
        unity.run("PrivacyPolicyUI.showPrivacyPolicyPage");
        assertEquals(PrivacyPolicyActivity.class, unity.frontActivity().getClass());
        unity.run("press privacy_policy_agree");
        // Agreeing on the page closes it and returns to the game's main activity.
        assertEquals(GarenaGameMainActivity.class, unity.frontActivity().getClass());
    }
}
