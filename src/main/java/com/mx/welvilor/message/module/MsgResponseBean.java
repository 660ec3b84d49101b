package com.mx.welvilor.message.module;

import com.google.gson.annotations.SerializedName;
import com.mx.welvilor.annotation.Keep2;

/**
 * Shared base for message responses; the JSON key "msgid" fills msgId.
 */
@Keep2
public class MsgResponseBean {
    @SerializedName("msgid")
    public String msgId;
}
