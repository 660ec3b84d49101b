/*
 * Callback for an action on a message, which is identified by an id and a type string.
 */
package com.mx.welvilor.message;

public interface MessageActionListener {

    void onMessageAction(String id, String type);
}
