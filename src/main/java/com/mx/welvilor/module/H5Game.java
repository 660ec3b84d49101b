/*
 * Holds an H5 game's id, name, icon, url, orientation and user id, plus a pair of session clocks
 * used for reporting. getCurrentTime or toJson sets the clock pair on first use. Both clocks are
 * parcelled, so a restored copy keeps the same session start. equals and hashCode use a key built
 * from id, name, url and orientation.
 */
package com.mx.welvilor.module;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: H5游戏信息实体
 */
public class H5Game implements Parcelable {
    public String id;// 游戏ID
    public String name; // 游戏名称
    public String image; // 游戏图标
    public String url; // 游戏地址
    public String orientation; // 游戏方向，"1"：横屏
    public String userId;

    //开始游戏情况下保存上报信息
    public long startTime;
    /**
     * Time since boot, taken together with startTime; getCurrentTime adds the time elapsed since
     * then to startTime.
     */
    public long elapsedRealtime;

    public H5Game() {
    }

    /**
     * Leaves out image and userId, so two games that differ only in those are equal; a null part
     * appears as "null".
     */
    private String getUniqueId() {
        return id + ":" + name + ":" + url + ":" + orientation;
    }

    private void resetTimeIfNeed() {
        // Sets both clocks together whenever either one is not positive, so the pair is never half
        // set.
        if (startTime <= 0 || elapsedRealtime <= 0) {
            startTime = System.currentTimeMillis();
            elapsedRealtime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * 通过time参数可以统计时长
     *
     * @return SystemClock.elapsedRealtime() - startElapsedRealtime + startTime
     */
    public long getCurrentTime() {
        resetTimeIfNeed();
        // Example: startTime 1,000,000 and elapsedRealtime 5,000, read later at elapsed 8,000,
        // gives 1,003,000.
        return SystemClock.elapsedRealtime() - elapsedRealtime + startTime;
    }

    public String toJson() {
        resetTimeIfNeed();
        // LinkedHashMap keeps the keys in insertion order in the JSON text; image, url and
        // orientation are not included.
        Map<String, Object> gameMap = new LinkedHashMap<>();
        gameMap.put("game_id", id);
        gameMap.put("game_name", name);
        gameMap.put("user_id", userId);
        gameMap.put("start_time", startTime);
        JSONObject json = new JSONObject(gameMap);
        return json.toString();
    }

    public boolean isLandscape() {
        return "1".equals(orientation);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj != null && H5Game.class == obj.getClass() && TextUtils.equals(getUniqueId(), ((H5Game) obj).getUniqueId());
    }

    @Override
    public int hashCode() {
        return getUniqueId().hashCode();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(url);
        dest.writeString(orientation);
        dest.writeString(userId);
        dest.writeLong(startTime);
        dest.writeLong(elapsedRealtime);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    protected H5Game(Parcel in) {
        id = in.readString();
        name = in.readString();
        image = in.readString();
        url = in.readString();
        orientation = in.readString();
        userId = in.readString();
        startTime = in.readLong();
        elapsedRealtime = in.readLong();
    }

    public static final Creator<H5Game> CREATOR = new Creator<H5Game>() {
        @Override
        public H5Game createFromParcel(Parcel in) {
            return new H5Game(in);
        }

        @Override
        public H5Game[] newArray(int size) {
            return new H5Game[size];
        }
    };
}
