// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging is not served
// here): the members the game calls. It reaches no Firebase server; the topics subscribed to are
// kept in its own state, and each call answers with a task that is already complete.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging
{
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<>());

    public static FirebaseMessaging getInstance()
    {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic)
    {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic)
    {
        topics.remove(topic);
        return Tasks.forResult(null);
    }
}
