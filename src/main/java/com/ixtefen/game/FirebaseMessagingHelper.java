/*
 * Subscribes Unity to Firebase Cloud Messaging topics and unsubscribes it, and reports each
 * outcome in two ways. SubscribeTopic and UnsubscribeTopic start a Firebase task and store it in a
 * static map keyed by topic. Each also attaches a continuation that removes that map entry and
 * sends a JSON TopicResult to the Unity object named through SetUnitySendMessageGameObjectName.
 * Until that removal, CheckSubscribeTask and CheckUnsubscribeTask can poll the stored task. After
 * it, they return an empty string. Set the object name before any task finishes, because the
 * continuation reads it only when it runs.
 */
package com.ixtefen.game;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

/**
 * Firebase消息推送助手类
 */
public class FirebaseMessagingHelper {

    /**
     * Holds the latest subscribe task for each topic. A second SubscribeTopic call for the same
     * topic replaces the entry.
     */
    private static HashMap<String, Task<Void>> _SubscribeTasks = new HashMap<>();

    private static HashMap<String, Task<Void>> _UnsubscribeTasks = new HashMap<>();

    private static String _UnitySendMessageGameObjectName;

    /**
     * Returns "" when no task is stored, either because none was started or because its
     * continuation already removed it. Topic is left unset in this polled result.
     */
    public static String CheckSubscribeTask(String topic) {
        Task<Void> result = _SubscribeTasks.get(topic);
        if (result == null) {
            return "";
        }

        TopicResult topicResult = new TopicResult();
        topicResult.Completed = result.isComplete();
        topicResult.Cancelled = result.isCanceled();
        // Failed comes from !isSuccessful, so it is true for a failed task, for a cancelled one,
        // and for one still running.
        topicResult.Failed = !result.isSuccessful();
        if (result.getException() != null) {
            topicResult.Exception = result.getException().getMessage();
        }
        return new Gson().toJson(topicResult);
    }

    public static String CheckUnsubscribeTask(String topic) {
        Task<Void> result = _UnsubscribeTasks.get(topic);
        if (result == null) {
            return "";
        }

        TopicResult topicResult = new TopicResult();
        topicResult.Completed = result.isComplete();
        topicResult.Cancelled = result.isCanceled();
        topicResult.Failed = !result.isSuccessful();
        if (result.getException() != null) {
            topicResult.Exception = result.getException().getMessage();
        }
        return new Gson().toJson(topicResult);
    }

    public static void SetUnitySendMessageGameObjectName(String name) {
        FirebaseMessagingHelper._UnitySendMessageGameObjectName = name;
    }

    public static void SubscribeTopic(final String topic) {
        Task<Void> task = FirebaseMessaging.getInstance().subscribeToTopic(topic);
        _SubscribeTasks.put(topic, task);
        // The continuation runs once the task finishes, whether it succeeded, failed or was
        // cancelled. It removes the map entry first, so polling returns "" from then on.
        task.continueWith(new Continuation() {
            @Override
            public Object then(@NonNull Task result) {
                FirebaseMessagingHelper.getSubscribeTasks().remove(topic);

                TopicResult topicResult = new TopicResult();
                topicResult.Topic = topic;
                topicResult.Completed = result.isComplete();
                topicResult.Cancelled = result.isCanceled();
                topicResult.Failed = !result.isSuccessful();
                if (result.getException() != null) {
                    topicResult.Exception = result.getException().getMessage();
                }

                // The Unity object named by the stored name gets this through its
                // OnSubscribedTopic method.
                UnityPlayer.UnitySendMessage(FirebaseMessagingHelper.getUnitySendMessageGameObjectName(), "OnSubscribedTopic", new Gson().toJson(topicResult));

                return null;
            }
        });
    }

    /**
     * Mirrors SubscribeTopic, using the unsubscribe map and Unity's OnUnsubscribedTopic method.
     */
    public static void UnsubscribeTopic(final String topic) {
        Task<Void> task = FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        _UnsubscribeTasks.put(topic, task);
        task.continueWith(new Continuation() {
            @Override
            public Object then(@NonNull Task task) {
                FirebaseMessagingHelper.getUnsubscribeTasks().remove(topic);

                TopicResult topicResult = new TopicResult();
                topicResult.Topic = topic;
                topicResult.Completed = task.isComplete();
                topicResult.Cancelled = task.isCanceled();
                topicResult.Failed = !task.isSuccessful();
                if (task.getException() != null) {
                    topicResult.Exception = task.getException().getMessage();
                }

                UnityPlayer.UnitySendMessage(FirebaseMessagingHelper.getUnitySendMessageGameObjectName(), "OnUnsubscribedTopic", new Gson().toJson(topicResult));

                return null;
            }
        });
    }

    /**
     * Package-level accessors that the anonymous continuations use to reach the static maps and
     * the object name.
     */
    static HashMap getSubscribeTasks() {
        return _SubscribeTasks;
    }

    static String getUnitySendMessageGameObjectName() {
        return _UnitySendMessageGameObjectName;
    }

    static HashMap getUnsubscribeTasks() {
        return _UnsubscribeTasks;
    }

    /**
     * Gson writes these field names exactly as declared, for example "Completed". A null Exception
     * or Topic is left out of the JSON under Gson's defaults.
     */
    private static class TopicResult {

        public boolean Cancelled;

        public boolean Completed;

        public String Exception;

        public boolean Failed;

        public String Topic;
    }
}
