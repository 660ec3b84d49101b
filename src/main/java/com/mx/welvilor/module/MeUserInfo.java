/*
 * Gson target for a user's counts: uploads, followers, following, likes received and likes given.
 * privateCount has no annotation and maps by its field name.
 */
package com.mx.welvilor.module;

import com.google.gson.annotations.SerializedName;

public class MeUserInfo{
    @SerializedName("upload")
    public long publishedCount;
    @SerializedName("follower")
    public long followerCount;

    @SerializedName("following")
    public long followingCount;

    @SerializedName("belikeall")
    public long beLikedCount;

    @SerializedName("like")
    public long likedCount;

    public long privateCount;


}
