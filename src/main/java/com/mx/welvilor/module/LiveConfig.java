/*
 * Reads the live feature switches from a JSON string through Gson. Getters turn the int flags into
 * booleans, where only 1 means on, and turn the keep-alive time into milliseconds.
 */
package com.mx.welvilor.module;

import com.google.gson.Gson;
import com.mx.welvilor.utils.Logger;

public class LiveConfig {

    public static final String TAG = "Config";

    // 0： 不开启直播功能
    // 1：开启
    private int canlive;
    // 单位为秒
    private long keepliveTime;
    // "侧边栏出口
    // 0 不接入
    // 1 接入"
    private int liveOnSidebar;
    // tab 顶部入口
    // 0 不显示
    // 1 显示
    private int liveOnTabTop;
    // 匿名用户
    // 0 不开
    // 1 开
    private int anonUserOpen;

    // 屏蔽用户
    // 0 不开
    // 1 开
    private int openBlock;

    /**
     * On a parse error it logs a warning under TAG and returns null, so callers must handle a null
     * config.
     */
    public static LiveConfig from(String json) {
        try {
            return new Gson().fromJson(json, LiveConfig.class);
        } catch (Exception e) {
            Logger.warn(TAG, "parse config error", e);
            return null;
        }
    }


    /**
     * True only when canlive is exactly 1. A missing key leaves it 0, which gives false.
     */
    public boolean canLive() {
        return canlive == 1;
    }

    public boolean enableAnonUser() {
        return anonUserOpen == 1;
    }

    /**
     * The stored value is in seconds and is multiplied by 1000L. For example, 30 gives 30000. The
     * long literal keeps the product in long arithmetic.
     */
    public long getKeepLiveTime() {
        return keepliveTime * 1000L;
    }

    public boolean openBlock() {
        return openBlock == 1;
    }

    public boolean showLiveOnSideBar() {
        return liveOnSidebar == 1;
    }

    public boolean showLiveOnToolbar() {
        return liveOnTabTop == 1;
    }
}
