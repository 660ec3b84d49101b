/*
 * Holds a user's account and profile fields and moves them between JSON, Parcel and other UserInfo
 * instances. parse builds an instance from a JSON string. toJson writes the same keys back, but
 * only when both token and id are present. The Parcelable pair writes and reads the fields in one
 * fixed order. sync copies profile fields from another instance while keeping this one's token,
 * type, first-login flag and create time. Several int and String fields hold raw flag values that
 * the is* getters compare against fixed values.
 */
package com.torvitec.login.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import org.json.JSONObject;

/**
 * User information
 *
 */
@Keep
public class UserInfo implements Parcelable {

  private static final String TAG = UserInfo.class.getSimpleName();

  /**
   * Rebuilds instances through the Parcel constructor, so the order in which it reads must mirror
   * writeToParcel.
   */
  public static final Parcelable.Creator<UserInfo> CREATOR
      = new Parcelable.Creator<UserInfo>() {
    @Override
    public UserInfo createFromParcel(Parcel in) {
      return new UserInfo(in);
    }

    @Override
    public UserInfo[] newArray(int size) {
      return new UserInfo[size];
    }
  };

  /**
   * Returns null for a null or empty string. Malformed JSON makes the JSONObject constructor
   * throw, which is caught below. Missing keys fall back to the opt defaults: false, 0 or an empty
   * string. The exceptions are downloadVideos and showLikeList, which default to 1.
   */
  public static UserInfo parse(final String json) {
    try {
      if (!TextUtils.isEmpty(json)) {
        UserInfo userInfo = new UserInfo();
        JSONObject jsonObj = new JSONObject(json);
        userInfo.firstLogin = jsonObj.optBoolean("first_login");
        // An absent or non-numeric createTime gives 0 through optLong.
        userInfo.createTime = jsonObj.optLong("createTime");
        userInfo.type = jsonObj.optString("type");
        // The token key wins whenever it is present, even with an empty value; auth is read only
        // when token is absent. For example, {"auth":"a1","id":"7"} gives token a1, but
        // {"token":"","auth":"a1"} gives an empty token.
        if (jsonObj.has("token")) {
          userInfo.token = jsonObj.optString("token");
        } else if (jsonObj.has("auth")) {
          userInfo.token = jsonObj.optString("auth");
        }
        userInfo.id = jsonObj.optString("id");
        userInfo.imid = jsonObj.optString("imid");
        userInfo.takaid = jsonObj.optString("takaid");
        userInfo.avatar = jsonObj.optString("avatar");
        userInfo.name = jsonObj.optString("name");
        userInfo.birthday = jsonObj.optString("birthday");
        userInfo.gender = jsonObj.optString("gender");
        userInfo.country = jsonObj.optString("country");
        userInfo.introduction = jsonObj.optString("introduction");
        userInfo.verified = jsonObj.optString("verified");
        userInfo.hideBirthday = jsonObj.optString("hide_birthday");
        userInfo.tidUpdateTime = jsonObj.optLong("tid_update_time");
        userInfo.tidCanModifyTime = jsonObj.optLong("tid_can_modify");
        userInfo.tidUpdateInterval = jsonObj.optInt("update_interval");
        userInfo.privateAccount = jsonObj.optInt("privateAccount");
        userInfo.downloadVideos = jsonObj.optInt("downloadVideos", 1);
        userInfo.showLikeList = jsonObj.optInt("showLikeList", 1);
        userInfo.disabled = jsonObj.optInt("disabled");
        userInfo.reported = jsonObj.optInt("reported");
        userInfo.disabledReason = jsonObj.optString("disabled_reason");
        userInfo.reportedReason = jsonObj.optString("reported_reason");
        userInfo.avatarDecoration = jsonObj.optString("avatar_decoration");
        userInfo.badge = jsonObj.optString("badge");
        userInfo.event = jsonObj.optString("event");
        userInfo.allowChat=jsonObj.optInt("allowChat");
        return userInfo;
      }

    } catch (Exception e) {
      // Parse failures are logged and fall through to the null return.
      Log.e(TAG, "parse json to UserInfo error", e);
    }
    return null;
  }

  private boolean firstLogin;
  private long createTime;
  private String type;
  private String token;
  private String id;
  private String imid;
  private String takaid;
  private String avatar;
  private String name;
  private String birthday;
  private String gender;
  private String country;
  private String introduction;
  private String verified;
  private String hideBirthday;
  private long tidUpdateTime;
  private long tidCanModifyTime;
  private int tidUpdateInterval;
  private int privateAccount;
  /**
   * These start at 1 so that a no-arg instance matches what parse gives when the keys are missing.
   */
  private int downloadVideos = 1;
  private int showLikeList = 1;
  /**
   * The raw ints are kept; isDisabled and isReported treat only 1 as true, so 2 or -1 read as
   * false.
   */
  private int disabled;
  private int reported;
  private String disabledReason;
  private String reportedReason;
  private String avatarDecoration;
  private String badge;
  private String event;
  private int allowChat;

  public UserInfo() {

  }

  public int getAllowChat() {
    return allowChat;
  }

  public String getAvatar() {
    return avatar;
  }

  public String getAvatarDecoration() {
    return avatarDecoration;
  }

  public String getBadge() {
    return badge;
  }

  public String getBirthday() {
    return birthday;
  }

  public String getCountry() {
    return country;
  }

  public long getCreateTime() {
    return createTime;
  }

  public String getDisabledReason() {
    return disabledReason;
  }

  public int getDownloadVideos() {
    return downloadVideos;
  }

  public String getEvent() {
    return event;
  }

  public String getGender() {
    return gender;
  }

  public String getId() {
    return id;
  }

  public String getImid() {
    return imid;
  }

  public String getIntroduction() {
    return introduction;
  }

  public String getName() {
    return name;
  }

  public int getPrivateAccount() {
    return privateAccount;
  }

  public String getReportedReason() {
    return reportedReason;
  }

  public int getShowLikeList() {
    return showLikeList;
  }

  public String getTakaid() {
    return takaid;
  }

  public long getTidCanModifyTime() {
    return tidCanModifyTime;
  }

  public int getTidUpdateInterval() {
    return tidUpdateInterval;
  }

  public long getTidUpdateTime() {
    return tidUpdateTime;
  }

  public String getToken() {
    return token;
  }

  public String getType() {
    return type;
  }

  public boolean isDisabled() {
    return disabled == 1;
  }

  public boolean isFirstLogin() {
    return firstLogin;
  }

  /**
   * Only the exact string "on" counts; "ON", "1" or null read as false.
   */
  public boolean isHideBirthday() {
    return "on".equals(hideBirthday);
  }

  public boolean isReported() {
    return reported == 1;
  }

  /**
   * Only the string "1" counts as verified; null or "true" read as false.
   */
  public boolean isVerified() {
    return "1".equals(verified);
  }

  public void setAllowChat(int allowChat) {
    this.allowChat = allowChat;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public void setAvatarDecoration(String avatarDecoration) {
    this.avatarDecoration = avatarDecoration;
  }

  public void setBadge(String badge) {
    this.badge = badge;
  }

  public void setBirthday(String birthday) {
    this.birthday = birthday;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public void setDisabled(int disabled) {
    this.disabled = disabled;
  }

  public void setDisabledReason(String disabledReason) {
    this.disabledReason = disabledReason;
  }

  public void setDownloadVideos(int downloadVideos) {
    this.downloadVideos = downloadVideos;
  }

  public void setEvent(String event) {
    this.event = event;
  }

  public void setGender(String gender) {
    this.gender = gender;
  }

  public void setHideBirthday(String hideBirthday) {
    this.hideBirthday = hideBirthday;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setImid(String imid) {
    this.imid = imid;
  }

  public void setIntroduction(String introduction) {
    this.introduction = introduction;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPrivateAccount(int privateAccount) {
    this.privateAccount = privateAccount;
  }

  public void setReported(int reported) {
    this.reported = reported;
  }

  public void setReportedReason(String reportedReason) {
    this.reportedReason = reportedReason;
  }

  public void setShowLikeList(int showLikeList) {
    this.showLikeList = showLikeList;
  }

  public void setTakaid(String takaid) {
    this.takaid = takaid;
  }

  public void setTidCanModifyTime(long tidCanModifyTime) {
    this.tidCanModifyTime = tidCanModifyTime;
  }

  public void setTidUpdateInterval(int tidUpdateInterval) {
    this.tidUpdateInterval = tidUpdateInterval;
  }

  public void setTidUpdateTime(long tidUpdateTime) {
    this.tidUpdateTime = tidUpdateTime;
  }

  public void setVerified(String verified) {
    this.verified = verified;
  }

  /**
   * Sync profile fields from target; token, type, first login flag and create time are kept
   */
  public UserInfo sync(UserInfo target) {
    // A null target leaves this instance unchanged, and it is still returned.
    if (target != null) {
      // id and imid are replaced only by non-empty values, so a target missing them does not blank
      // the current ones.
      if (!TextUtils.isEmpty(target.id)) {
        this.id = target.id;
      }
      if (!TextUtils.isEmpty(target.imid)) {
        this.imid = target.imid;
      }
      // From here on, each field is copied as is, nulls included; token, type, firstLogin and
      // createTime are not touched.
      this.takaid = target.takaid;
      this.avatar = target.avatar;
      this.name = target.name;
      this.birthday = target.birthday;
      this.gender = target.gender;
      this.country = target.country;
      this.introduction = target.introduction;
      this.verified = target.verified;
      this.hideBirthday = target.hideBirthday;
      this.tidUpdateTime = target.tidUpdateTime;
      this.tidCanModifyTime = target.tidCanModifyTime;
      this.tidUpdateInterval = target.tidUpdateInterval;
      this.privateAccount = target.privateAccount;
      this.downloadVideos = target.downloadVideos;
      this.showLikeList = target.showLikeList;
      this.disabled = target.disabled;
      this.reported = target.reported;
      this.disabledReason = target.disabledReason;
      this.reportedReason = target.reportedReason;
      this.avatarDecoration = target.avatarDecoration;
      this.badge = target.badge;
      this.event = target.event;
      this.allowChat = target.allowChat;
    }

    // Returning this lets a call be chained.
    return this;
  }

  public String toJson() {
    // Without both token and id, nothing is built and callers get null instead of partial JSON.
    if (TextUtils.isEmpty(token) || TextUtils.isEmpty(id)) {
      return null;
    }
    // JSONObject.put with a null value removes the key, so null strings are left out, and parse
    // later reads them back as empty strings.
    JSONObject object = new JSONObject();
    try {
      object.put("first_login", firstLogin);
      object.put("createTime", createTime);
      object.put("type", type);
      object.put("token", token);
      object.put("id", id);
      object.put("imid", imid);
      object.put("takaid", takaid);
      object.put("avatar", avatar);
      object.put("name", name);
      object.put("birthday", birthday);
      object.put("gender", gender);
      object.put("country", country);
      object.put("introduction", introduction);
      object.put("verified", verified);
      object.put("hide_birthday", hideBirthday);
      object.put("tid_update_time", tidUpdateTime);
      object.put("tid_can_modify", tidCanModifyTime);
      object.put("update_interval", tidUpdateInterval);
      object.put("privateAccount", privateAccount);
      object.put("downloadVideos", downloadVideos);
      object.put("showLikeList", showLikeList);
      object.put("disabled", disabled);
      object.put("reported", reported);
      object.put("disabled_reason", disabledReason);
      object.put("reported_reason", reportedReason);
      object.put("avatar_decoration", avatarDecoration);
      object.put("badge", badge);
      object.put("event", event);
      object.put("allowChat",allowChat);

      return object.toString();

    } catch (Exception e) {
      // Any exception while building is logged and null is returned.
      Log.e(TAG, "UserInfo.Extra to json error", e);
    }
    return null;
  }

  @Override
  public int describeContents() {
    // 0 because no file descriptors are written.
    return 0;
  }

  /**
   * The write order below is the wire format: the Parcel constructor reads the same types in the
   * same order. A field added or moved in one must be added or moved at the same place in the
   * other.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The boolean is stored as a byte, 1 for true, and read back as true for any non-zero byte.
    dest.writeByte(this.firstLogin ? (byte) 1 : (byte) 0);
    dest.writeLong(this.createTime);
    dest.writeString(this.type);
    dest.writeString(this.token);
    dest.writeString(this.id);
    dest.writeString(this.imid);
    dest.writeString(this.takaid);
    dest.writeString(this.avatar);
    dest.writeString(this.name);
    dest.writeString(this.birthday);
    dest.writeString(this.gender);
    dest.writeString(this.country);
    dest.writeString(this.introduction);
    dest.writeString(this.verified);
    dest.writeString(this.hideBirthday);
    dest.writeLong(this.tidUpdateTime);
    dest.writeLong(this.tidCanModifyTime);
    dest.writeInt(this.tidUpdateInterval);
    dest.writeInt(this.privateAccount);
    dest.writeInt(this.downloadVideos);
    dest.writeInt(this.showLikeList);
    dest.writeInt(this.disabled);
    dest.writeInt(this.reported);
    dest.writeString(this.disabledReason);
    dest.writeString(this.reportedReason);
    dest.writeString(this.avatarDecoration);
    dest.writeString(this.badge);
    dest.writeString(this.event);
    dest.writeInt(this.allowChat);
  }

  /**
   * Used by CREATOR; each read must line up with its matching write, or every later field gets
   * shifted values.
   */
  protected UserInfo(Parcel in) {
    this.firstLogin = in.readByte() != 0;
    this.createTime = in.readLong();
    this.type = in.readString();
    this.token = in.readString();
    this.id = in.readString();
    this.imid = in.readString();
    this.takaid = in.readString();
    this.avatar = in.readString();
    this.name = in.readString();
    this.birthday = in.readString();
    this.gender = in.readString();
    this.country = in.readString();
    this.introduction = in.readString();
    this.verified = in.readString();
    this.hideBirthday = in.readString();
    this.tidUpdateTime = in.readLong();
    this.tidCanModifyTime = in.readLong();
    this.tidUpdateInterval = in.readInt();
    this.privateAccount = in.readInt();
    this.downloadVideos = in.readInt();
    this.showLikeList = in.readInt();
    this.disabled = in.readInt();
    this.reported = in.readInt();
    this.disabledReason = in.readString();
    this.reportedReason = in.readString();
    this.avatarDecoration = in.readString();
    this.badge = in.readString();
    this.event = in.readString();
    this.allowChat= in.readInt();
  }
}
