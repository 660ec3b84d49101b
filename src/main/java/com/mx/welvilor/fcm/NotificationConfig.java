/*
 * Notification topic settings built through a fluent Builder: the private constructor copies the
 * builder's topic, channel id and enabled flag, and afterwards only the enabled flag can change,
 * via setEnabled. builder() is the only way to obtain a Builder, since its constructor is private.
 */
package com.mx.welvilor.fcm;

public class NotificationConfig {

    private String topic;
    private String channelId;
    private boolean enabled;

    private NotificationConfig(Builder builder) {
        topic = builder.topic;
        int priority = builder.priority;
        channelId = builder.channelId;
        setEnabled(builder.enabled);
    }

    public static Builder builder() {
        return new Builder();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getChannelId() {
        return channelId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getTopic() {
        return topic;
    }

    /**
     * Setters return this for chaining; build can be called repeatedly, and each call produces an
     * independent config from the current values.
     */
    public static final class Builder {

        private int priority;
        private String channelId;
        private String topic;
        private boolean enabled;


        private Builder() {
        }

        public Builder setPriority(int val) {
            priority = val;
            return this;
        }

        public Builder setChannelId(String val) {
            channelId = val;
            return this;
        }

        public Builder setEnabled(boolean val) {
            enabled = val;
            return this;
        }

        public Builder setTopic(String val) {
            topic = val;
            return this;
        }

        public NotificationConfig build() {
            return new NotificationConfig(this);
        }
    }
}
