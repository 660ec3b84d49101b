/*
 * Describes one message category by id, tag, type, image, name, count and its list of messages,
 * with urlFragment taken from the JSON key url.
 */
package com.mx.welvilor.module;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MessageOverview implements Serializable {

    public String id;
    public String tag;
    public String type;
    public String img;
    public String name;

    public int count;

    @SerializedName("url")
    public String urlFragment = "v2/message/list_type";

    @SerializedName("list")
    public List<Message> msgList;

    public MessageOverview() {
    }

    /**
     * @param type        类型
     * @param name        名字
     * @param urlFragment url
     * @return bean
     */

    public static MessageOverview create(String type, String name, String urlFragment) {
        // Sets only type, name and urlFragment, so count stays 0 and msgList stays null.
        MessageOverview overview = new MessageOverview();
        overview.type = type;
        overview.name = name;
        overview.urlFragment = urlFragment;
        return overview;
    }
}
