/* Stand-in for Firebase (not available here): plain, local and logged only. */
package com.google.firebase.messaging;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the subscribed topics; upstream messages go to logcat.
 */
public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = new HashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
        Log.d(TAG, "topics: " + topics);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        Log.d(TAG, "topics: " + topics);
    }

    public void send(RemoteMessage message) {
        Log.d(TAG, "send: " + message.getData());
    }
}
