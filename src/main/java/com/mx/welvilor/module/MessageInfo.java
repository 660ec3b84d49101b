/*
 * Bundles a sender name, a recipient name and a payload, all set once by the constructor and only
 * read afterwards through getters.
 */
package com.mx.welvilor.module;

/**
 * A message from one screen (msgFrom) to another (msgDesc).
 */
public class MessageInfo {
    private final String msgFrom;
    private final String msgDesc;
    /**
     * An untyped payload, so readers must check its runtime type before use.
     */
    private final Object message;

    public MessageInfo(String msgFrom, String msgDesc, Object message) {
        this.msgFrom = msgFrom;
        this.msgDesc = msgDesc;
        this.message = message;
    }

    public String getMsgFrom() {
        return msgFrom;
    }

    public String getMsgDesc() {
        return msgDesc;
    }

    public Object getMessage() {
        return message;
    }
}
