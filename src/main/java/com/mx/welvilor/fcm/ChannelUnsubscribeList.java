/*
 * Server list of unsubscribed topic keys; @Keep preserves the field name.
 */
package com.mx.welvilor.fcm;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class ChannelUnsubscribeList {

    public List<String> list;
}
