package com.mx.welvilor.module;

import java.util.List;

/**
 * One page of the messages of a message group.
 */
public class MessageList {
    public List<Message> list;
    public String next;
}
