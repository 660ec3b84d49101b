/*
 * Models a user profile as Gson fills it from JSON, mapping snake_case keys through SerializedName
 * and turning integer flags into boolean helpers. It sets BaseBean's id and name and writes
 * BaseBean's Parcel data first, then appends its own fields in a fixed order. The Parcel
 * constructor reads those fields back in that same order. SuggestContactBean extends it and
 * appends two more fields after these. The badge and event objects are nested Parcelables and can
 * also be dumped as JSON strings.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 用户类
 */

public class PublisherBean extends BaseBean {

    public String avatar;
    public String birthday;
    public String gender;
    public String country;
    public String introduction;
    /**
     * privateAccount, downloadVideos and showLikeList each count as true only when exactly 1, and
     * any other value, 0 included, means false.
     */
    public int privateAccount;
    public int downloadVideos;
    public int showLikeList;

    /**
     * Kept as text, and isHideBirthday treats it as set only when it equals on in any letter case.
     */
    @SerializedName(value = "hide_birthday")
    public String hideBirthday;

    @SerializedName(value = "total_like")
    public long beLikedCount;

    @SerializedName(value = "follower")
    public long followerCount;

    @SerializedName(value = "following")
    public long followingCount;

    /**
     * FollowState names the values 0, 1 and 2 for this field, whereas fanState counts only 1 as a
     * fan.
     */
    @SerializedName(value = "is_follow")
    public int followState;

    @SerializedName(value = "is_fan")
    public int fanState;

    public int verified;

    @SerializedName(value = "takaid")
    public String takaId;

    @SerializedName(value = "imid")
    public String imId;

    @SerializedName(value = "tid_update_time")
    public long tidUpdateTime;

    @SerializedName(value = "tid_can_modify")
    public long tidCanModifyTime;

    @SerializedName(value = "update_interval")
    public int tidUpdateInterval;


    /**
     * inlive counts as live only when it is 1, through isInLive.
     */
    public long audience;
    public int inlive;

    /**
     * blocked 状态 <br/>
     * 0 - 未屏蔽 <br/>
     * 1 - 被我屏蔽 <br/>
     * 2 - 屏蔽我 <br/>
     * 3 - 双向屏蔽
     */
    public int blocked;

    public int disabled;
    public int reported;

    @SerializedName(value = "disabled_reason")
    public String disabledReason;

    @SerializedName(value = "reported_reason")
    public String reportedReason;

    @SerializedName(value = "avatar_decoration")
    public String avatarDecoration;

    @SerializedName(value = "badge")
    public BadgeBean badgeBean;

    public RedirectBean event;

    /**
     * Builds a minimal user from id, name and avatar. Every other field keeps its default, so each
     * boolean helper below returns false for such an object.
     */
    public PublisherBean(String id, String name, String avatar) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    public boolean isVerified() {
        return verified == 1;
    }

    public boolean isFan() {
        return fanState == 1;
    }

    public boolean isPrivateAccount() {
        return privateAccount == 1;
    }

    public boolean allowDownloadVideos() {
        return downloadVideos == 1;
    }

    public boolean allowShowLikeList() {
        return showLikeList == 1;
    }

    public boolean isHideBirthday() {
        // Lower-cases the value before comparing, so On and ON also count. A null value gives
        // false, because equals on the literal with null is false.
        return "on".equals(hideBirthday != null ? hideBirthday.toLowerCase() : null);
    }

    public boolean isInLive() {
        return inlive == 1;
    }

    /**
     * True for blocked values 2 and 3 only. For example, blocked 1 gives false here while
     * blockedMe gives true.
     */
    public boolean isBlocked() {
        return (blocked == 2) || (blocked == 3);
    }

    /**
     * True for 1 and 3, so blocked 3 makes both this and isBlocked true, and 0 makes both false.
     */
    public boolean blockedMe() {
        return (blocked == 1) || (blocked == 3);
    }

    /**
     * Serializes badgeBean with a new Gson on every call, and a null badge gives the JSON text
     * null.
     */
    public String getBadgeJson() {
        return new Gson().toJson(badgeBean);
    }

    public String getEventJson() {
        return new Gson().toJson(event);
    }

    /**
     * Source retention means these follow-state names exist only at compile time, and followState
     * itself stays a plain int.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FollowState {
        int UN_FOLLOWED = 0;
        int FOLLOWING = 1;
        int REQUESTING = 2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The BaseBean part must go first because the Parcel constructor calls super(in) before it
        // reads any of these fields.
        super.writeToParcel(dest, flags);
        dest.writeString(this.avatar);
        dest.writeString(this.birthday);
        dest.writeString(this.gender);
        dest.writeString(this.country);
        dest.writeString(this.introduction);
        dest.writeInt(this.privateAccount);
        dest.writeInt(this.downloadVideos);
        dest.writeInt(this.showLikeList);
        dest.writeString(this.hideBirthday);
        dest.writeLong(this.beLikedCount);
        dest.writeLong(this.followerCount);
        dest.writeLong(this.followingCount);
        dest.writeInt(this.followState);
        dest.writeInt(this.fanState);
        dest.writeInt(this.verified);
        dest.writeString(this.takaId);
        dest.writeString(this.imId);
        dest.writeLong(this.tidUpdateTime);
        dest.writeLong(this.tidCanModifyTime);
        dest.writeInt(this.tidUpdateInterval);
        dest.writeLong(this.audience);
        dest.writeInt(this.inlive);
        dest.writeInt(this.blocked);
        dest.writeInt(this.disabled);
        dest.writeInt(this.reported);
        dest.writeString(this.disabledReason);
        dest.writeString(this.reportedReason);
        dest.writeString(this.avatarDecoration);
        // Nested Parcelables are written together with their class name, so a null badge or event
        // is allowed and reads back as null.
        dest.writeParcelable(this.badgeBean, flags);
        dest.writeParcelable(this.event, flags);
    }

    /**
     * Mirrors writeToParcel field by field. Strings, ints and longs must be read with the same
     * types and in the same order, or every later field is misread.
     */
    protected PublisherBean(Parcel in) {
        super(in);
        this.avatar = in.readString();
        this.birthday = in.readString();
        this.gender = in.readString();
        this.country = in.readString();
        this.introduction = in.readString();
        this.privateAccount = in.readInt();
        this.downloadVideos = in.readInt();
        this.showLikeList = in.readInt();
        this.hideBirthday = in.readString();
        this.beLikedCount = in.readLong();
        this.followerCount = in.readLong();
        this.followingCount = in.readLong();
        this.followState = in.readInt();
        this.fanState = in.readInt();
        this.verified = in.readInt();
        this.takaId = in.readString();
        this.imId = in.readString();
        this.tidUpdateTime = in.readLong();
        this.tidCanModifyTime = in.readLong();
        this.tidUpdateInterval = in.readInt();
        this.audience = in.readLong();
        this.inlive = in.readInt();
        this.blocked = in.readInt();
        this.disabled = in.readInt();
        this.reported = in.readInt();
        this.disabledReason = in.readString();
        this.reportedReason = in.readString();
        this.avatarDecoration = in.readString();
        // Passes the nested types' class loaders so readParcelable can resolve BadgeBean and
        // RedirectBean.
        this.badgeBean = in.readParcelable(BadgeBean.class.getClassLoader());
        this.event = in.readParcelable(RedirectBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<PublisherBean> CREATOR = new Parcelable.Creator<PublisherBean>() {
        @Override
        public PublisherBean createFromParcel(Parcel source) {
            return new PublisherBean(source);
        }

        @Override
        public PublisherBean[] newArray(int size) {
            return new PublisherBean[size];
        }
    };
}
