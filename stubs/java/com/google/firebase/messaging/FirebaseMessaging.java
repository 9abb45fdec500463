/*
 * Stand-in for Firebase Cloud Messaging's topic calls (the push service is not served here): it
 * keeps the set of topics this install has joined and completes a real Task for each call.
 * After a test's own call to setReachable(false), calls fail as they do offline and the topics
 * stay as they were. See README, "Stand-ins".
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = new TreeSet<>();
    private boolean reachable = true;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        if (!reachable)
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        if (!reachable)
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        topics.remove(topic);
        return Tasks.forResult(null);
    }

    /** The topics joined so far, as the push service would list them for this install. */
    public synchronized Set<String> getTopics() {
        return new TreeSet<>(topics);
    }
}
