package com.mx.welvilor.livedata;

import androidx.lifecycle.MutableLiveData;

import com.mx.welvilor.module.MessageInfo;

/**
 * Carries the messages between the profile steps and the screen that hosts them. Each message
 * names the screen it is meant for in msgDesc.
 */
public class LoginProfileLiveData extends MutableLiveData<MessageInfo> {

    public enum BackNext {
        NEXT, BACK, FINISH
    }

    public void sendMessage(MessageInfo messageInfo) {
        setValue(messageInfo);
    }

    public void sendBackNext(String msgDesc, BackNext backNext) {
        setValue(new MessageInfo(null, msgDesc, backNext));
    }
}
