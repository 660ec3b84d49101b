/*
 * Maps a message type code to the activity class that lists that kind of message, and returns null
 * for unknown codes.
 */
package com.mx.welvilor.message;

import androidx.annotation.Nullable;

public class MessageRouter {

    @Nullable
    public static final Class<? extends MessageMergeActivity> getActivityClass(String type) {
        // type must not be null, since a switch on a null String throws NullPointerException.
        // Several codes share one activity.
        switch (type) {
            case "17001":
            case "17005":
                return LikeListActivity.class;
            case "17003":
                return FollowListActivity.class;
            case "17004":
            case "17008":
            case "17009":
                return MessageListActivity.class;
            case "17007":
                return FollowRequestActivity.class;
            case "17006":
                return SystemMsgListActivity.class;
            default:
                return null;
        }
    }
}
