/* Stand-in for Firebase (not available here): plain, local and logged only. */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    /**
     * The notification part; messages built here carry none.
     */
    public static class Notification {
        private final String body;

        private Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    private final String from;
    private final Map<String, String> data;

    private RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /**
     * Always null in this stub. Firebase returns the notification part whenever a message carries
     * one.
     */
    public Notification getNotification() {
        return null;
    }

    public static class Builder {
        private final String address;
        private final Map<String, String> data = new HashMap<>();

        public Builder(String address) {
            this.address = address;
        }

        /**
         * The message type is dropped here, and so is the id in setMessageId below. Firebase's
         * builder keeps both in the message it builds.
         */
        public Builder setMessageType(String messageType) {
            return this;
        }

        public Builder setMessageId(String messageId) {
            return this;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(address, data);
        }
    }
}
