/*
 * Gson target that maps the JSON keys r_gif, r_pic and r_shortv to int counts. id, name and type
 * map by field name.
 */
package com.mx.welvilor.module;

import com.google.gson.annotations.SerializedName;

public class LikeCount {
    public String id;
    public String name;
    public String type;
    @SerializedName("r_gif")
    public int gif;
    @SerializedName("r_pic")
    public int pic;
    @SerializedName("r_shortv")
    public int shortv;
}
