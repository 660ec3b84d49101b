package com.mx.welvilor.fcm;

import com.mx.welvilor.annotation.Keep2;

import java.util.List;

@Keep2
public class ChannelUnsubscribeList {

    /**
     * Channel ids the server reports as unsubscribed; a null or empty list leaves stored
     * registrations untouched.
     */
    public List<String> list;
}
