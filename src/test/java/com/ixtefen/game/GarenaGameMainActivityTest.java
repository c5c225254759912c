/*
 * Checks the game's main activity in a Robolectric run started by the Unity call bridge. Messages
 * sent through the activity's static send-to-Unity entry reach Unity while it runs, and are
 * dropped once an activity of that class is destroyed. A new intent given to the front activity is
 * passed on as a started messaging forwarding service, with its extras kept.
 */
package com.ixtefen.game;

import android.content.Intent;

import com.google.firebase.messaging.MessageForwardingService;
import com.ixtefen.start.UnityCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GarenaGameMainActivityTest
{
    private UnityCalls unity;

    @Before
    public void launch() throws Exception
    {
        unity = UnityCalls.launch(System.out);
    }

    @After
    public void close()
    {
        unity.close();
    }

    @Test
    public void theGameStartsAndStopsSendingToUnityOnceDestroying()
    {
        assertTrue(unity.frontActivity() instanceof GarenaGameMainActivity);
        GarenaGameMainActivity.GnGSendToUnity("WebView", "OnLoaded", "1");
        // Called before reading the message, so the bridge has delivered what was just sent.
        unity.settle();
        assertEquals("1", unity.lastMessage("OnLoaded"));

        // A second, separately built activity of the same class goes through its whole lifecycle.
        // After its destroy the static sender no longer reaches Unity, so no OnClosed message is
        // recorded.
        Robolectric.buildActivity(GarenaGameMainActivity.class).setup().pause().stop().destroy();
        GarenaGameMainActivity.GnGSendToUnity("WebView", "OnClosed", "2");
        unity.settle();
        assertNull(unity.lastMessage("OnClosed"));
    }

    @Test
    public void aPushIntentIsForwardedToTheMessagingService()
    {
        Intent push = new Intent("push").putExtra("message", "hello");
        ((GarenaGameMainActivity) unity.frontActivity()).onNewIntent(push);
        // The forwarded intent is the next service the application was asked to start. Its action
        // and the copied message extra identify it.
        Intent forwarded = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(forwarded);
        assertEquals(MessageForwardingService.ACTION_REMOTE_INTENT, forwarded.getAction());
        assertEquals("hello", forwarded.getStringExtra("message"));
    }
}
