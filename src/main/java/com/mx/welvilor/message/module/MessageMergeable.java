/*
 * Contract for response objects that copy their own fields onto an existing Message.
 */
package com.mx.welvilor.message.module;

import com.mx.welvilor.module.Message;

public interface MessageMergeable {
    void mergeTo(Message message);
}
