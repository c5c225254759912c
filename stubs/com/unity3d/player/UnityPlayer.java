// Stand-in for Unity's player (the host engine, not rebuilt here): it holds the current activity
// and records, then prints, each message that the Java side sends to a Unity game object.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer
{
    /** One message that reached Unity: the game object, its method and the argument. */
    public static final class Message
    {
        public final String gameObject;
        public final String method;
        public final String argument;

        Message(String gameObject, String method, String argument)
        {
            this.gameObject = gameObject;
            this.method = method;
            this.argument = argument;
        }

        @Override
        public String toString()
        {
            return gameObject + "." + method + " " + argument;
        }
    }

    public static Activity currentActivity;

    private static final List<Message> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String argument)
    {
        Message message = new Message(gameObject, method, argument);
        synchronized (messages)
        {
            messages.add(message);
        }
        System.out.println("UNITY <- " + message);
    }

    /** The messages received so far, oldest first; the list is emptied. */
    public static List<Message> takeMessages()
    {
        synchronized (messages)
        {
            List<Message> taken = new ArrayList<>(messages);
            messages.clear();
            return taken;
        }
    }
}
