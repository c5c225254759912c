/*
 * Drives the push messaging helper through the Unity call bridge in a Robolectric run. After a
 * Unity receiver name is set, subscribing to a topic and then unsubscribing from it must each send
 * that receiver a completed, not-failed, not-cancelled result naming the topic.
 */
package com.ixtefen.game;

import com.ixtefen.start.UnityCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingHelperTest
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
    public void subscribingAndUnsubscribingATopicReachTheGameObject() throws Exception
    {
        // The receiver name is set first so the subscribe and unsubscribe results have a named
        // game object to reach.
        unity.run("FirebaseMessagingHelper.SetUnitySendMessageGameObjectName Push");
        unity.run("FirebaseMessagingHelper.SubscribeTopic news");
        assertEquals("{\"Cancelled\":false,\"Completed\":true,\"Failed\":false,\"Topic\":\"news\"}",
                unity.lastMessage("OnSubscribedTopic"));
        // Checking the subscribe task for the same topic answers with an empty string once the
        // subscription has completed.
        assertEquals("", unity.run("FirebaseMessagingHelper.CheckSubscribeTask news"));
        unity.run("FirebaseMessagingHelper.UnsubscribeTopic news");
        assertEquals("{\"Cancelled\":false,\"Completed\":true,\"Failed\":false,\"Topic\":\"news\"}",
                unity.lastMessage("OnUnsubscribedTopic"));
    }
}
