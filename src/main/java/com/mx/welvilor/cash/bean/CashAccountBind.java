/*
 * Gson-parsed reply to binding a paytm account, carrying a status, an error message, and the
 * refreshed daily limits and freeze info. create turns a JSON string into this object. isDone and
 * the freeze helpers read the parsed fields.
 */
package com.mx.welvilor.cash.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CashAccountBind {

    @SerializedName("error_msg")
    public String errorMsg;

    // 状态
    public String status;

    @SerializedName("paytm")
    public String paytm;

    @SerializedName("freeze_time")
    public int freezeTime;

    @SerializedName("cashout_times_daily")
    public int cashOutTimesDaily;//每日体现次数

    @SerializedName("remain_cashout_times_daily")
    public int remainCashOutTimesDaily;//剩余体现次数

    //剩余账户冻结额时间
    @SerializedName("remain_freeze_time")
    public long remainFreezeTime;

    @SerializedName("cashout_amount_list")
    public List<CashOutAmount> cashOutAmountList;

    public final String payType = "paytm";

    public static CashAccountBind create(String content) {
        // Gson throws JsonSyntaxException when the content is not valid JSON for this shape.
        return new Gson().fromJson(content, CashAccountBind.class);
    }

    public boolean isDone() {
        // Putting the constant first makes a null status give false. "DONE" or "done" also count
        // as done.
        return "Done".equalsIgnoreCase(status);
    }

    /**
     * 账户是否仍在冻结中
     *
     * @return {@code true} 冻结中
     */
    public boolean isRemainFreezeAccount() {

        return remainFreezeTime > 0;
    }

    public String getFreezeTime() {
        // Same formatting as CashAccount.getFreezeTime, for example 172800 seconds gives "2 days
        // ".
        int day = freezeTime / 60 / 60 / 24;

        if (day > 0) {
            return day + ((day > 1) ? " days " : " day ");
        }

        int hour = freezeTime / 60 / 60;

        return hour + ((hour > 1) ? " hours " : " hour ");
    }
}
