package com.torvonex.tracking.tracker.mx.bean;

import app.tracking.util.BundleUtils;
import app.tracking.util.CryptoUtils;

import java.util.Calendar;

public class TrackingBody {
    public String clientReportTime;// 事件上报时间
    public String data;
    public String ts;// 上报时间戳
    public boolean gzip2;  //是否压缩
    public String key;//密钥

    /**
     * 初始化，会填充 clientReportTime 和 ts
     */
    public void init() {
        // Both fields come from one Calendar reading, so clientReportTime and ts always describe
        // the same instant.
        Calendar cal = Calendar.getInstance();
        clientReportTime = BundleUtils.formatDate(cal.getTime());
        // Whole seconds, truncated: 1234567 ms gives "1234".
        ts = String.valueOf(cal.getTimeInMillis() / 1000);//单位：秒
    }

    public void setGzip(boolean gzip2) {
        this.gzip2 = gzip2;
    }

    //加密
    public void setRawDate(byte[] list, boolean debug, String token) throws Exception {
        // key is filled only while the tracker runs in debug mode; data is encrypted with token
        // either way.
        if (debug) {
            this.key = token;
        }
        data = CryptoUtils.encrypt(list, token);
    }
}
