/*
 * Base response body whose message id Gson reads from the "msgid" JSON key.
 */
package com.mx.welvilor.message.module;

import com.google.gson.annotations.SerializedName;
import androidx.annotation.Keep;

@Keep
public class MsgResponseBean {
    @SerializedName("msgid")
    public String msgId;
}
