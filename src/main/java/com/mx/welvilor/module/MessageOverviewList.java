package com.mx.welvilor.module;

import java.util.List;

/**
 * One page of the message groups, with the count of unread messages.
 */
public class MessageOverviewList {
    public List<MessageOverview> list;
    public String next;
    public int count;
}
