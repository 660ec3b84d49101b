/*
 * Read-status response: mergeTo copies only its status onto the given Message, leaving every other
 * field of that Message unchanged.
 */
package com.mx.welvilor.message.module;

import androidx.annotation.Keep;
import com.mx.welvilor.module.Message;

@Keep
public class MsgReadResponseBean extends MsgResponseBean implements MessageMergeable {
    public int status;

    @Override
    public void mergeTo(Message message) {
        message.status = status;
    }
}
